package fr.cynenex.codex.gadgets.navigationBar;

/**
 * Page numbers shown beside the thumb; -1 means no page on that side.
 */
class PageRange {

    final CustomSeekBarNavigation navigation;

    /**
     * Cette methode permet de definir la classe qui contient les variables leftPage et rightPage le numero de la page
     *
     */
    public PageRange(CustomSeekBarNavigation customSeekBarNavigation, int i, int j) {
        navigation = customSeekBarNavigation;

        leftPage = i;
        rightPage = j;
    }

    public int leftPage;
    public int rightPage;
}
