/*
 * Seek bar that lets the reader jump between two-page spreads and shows the page numbers in a
 * thumb label and a tooltip that follow the thumb. initViews must run first: it stores the
 * layouts, reads the spine size to set the maximum and registers the bar as its own change
 * listener. Each progress change or redraw calls updateTooltip, which gets the left and right
 * pages from pageRange, fills them into a mustache template through renderTemplate and moves the
 * labels over the thumb. Releasing the thumb calls commitProgress, which has the session's
 * navigator load the page.
 */
package fr.cynenex.codex.gadgets.navigationBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samskivert.mustache.Template;
import com.samskivert.mustache.Mustache;

import fr.cynenex.codex.AnimationRes;
import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.epub.SpineItem;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Class que definit pour le composant "seekBar" qui permet de afficher des numero des pages au movement
 * Ce class sera utilise pour la fonctionnalite de navigation par la seekBar
 */

public class CustomSeekBarNavigation extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private static String LABEL = "SEEK BAR";
    /**
     * These hold the raw MeasureSpec ints from onMeasure, which pack a mode together with the
     * size, unless they are replaced through the width and height setters.
     */
    private int seekBarWidth;
    private int seekBarHeight;
    private TextView pageThumbText;
    private TextView tooltipText;
    /**
     * Package-visible so that HideAnimationListener can make it invisible when the hide animation
     * ends.
     */
    RelativeLayout navigationBarLayout;
    private RelativeLayout pageThumbLayout;
    private RelativeLayout tooltipLayout;
    private RelativeLayout pointerLayout;
    /**
     * Filled by the setThumb override or by setmThumb; updateTooltip reads its bounds to place the
     * labels.
     */
    private Drawable thumbDrawable;
    /**
     * Last progress passed to onProgressChanged, or the value setCurrentPageNumber stored.
     */
    private int currentPageNumber;
    private boolean changeCurrentPage = false;

    public CustomSeekBarNavigation(Context context) {
        super(context);
    }

    public CustomSeekBarNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBarNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Cette methode lire c'est un class template et lit le contenu du fichier
     *
     * @param activity
     * @param uriFile
     */
    private static String readTemplate(CodexActivity activity, String uriFile, boolean assets) throws IOException {
        InputStream inputStream = null;
        byte[] buffer = null;
        ByteArrayOutputStream outputStream = null;
        String result = "";

        if (!assets) {
            inputStream = new FileInputStream(new File(uriFile));
            outputStream = new ByteArrayOutputStream();
            // Both branches size the buffer from available() and fill it with readFully, which
            // throws EOFException if fewer bytes arrive.
            buffer = new byte[inputStream.available()];
            new DataInputStream(inputStream).readFully(buffer);
            outputStream.write(buffer);

        } else {

            if (uriFile.contains("file:///android_asset/")) {
                String result_file[] = uriFile.split("file:///android_asset/");
                if (result_file.length != 0) {
                    uriFile = result_file[result_file.length - 1];
                }
            }

            inputStream = activity.getAssets().open(uriFile);
            buffer = new byte[inputStream.available()];
            new DataInputStream(inputStream).readFully(buffer);
            outputStream = new ByteArrayOutputStream();
            outputStream.write(buffer);
        }

        outputStream.close();
        inputStream.close();
        // Decodes the bytes with the platform default charset.
        result = outputStream.toString();
        return result;
    }

    /**
     * cette methode permet de update le composant tooltip est ses composants
     *
     * @param progress
     */
    public void updateTooltip(int progress) {
        // Returns early until initViews has found both text views; the layouts are used without a
        // check after this point.
        if (pageThumbText == null || tooltipText == null) {
            return;
        }

        String html = renderLabel(progress);
        pageThumbText.setText(html);
        tooltipText.setText(html);
        Rect bounds = getmThumb().getBounds();
        // Centers the page label over the thumb: the seek bar's x, plus the thumb's left edge,
        // plus half the thumb width, minus half the label width, with integer halves. Example: x
        // 20, thumb bounds 100 to 140 and a label 60 wide give 20 + 100 + 20 - 30 = 110.
        float x = getX() + bounds.left + (((bounds.right - bounds.left) / 2) - (pageThumbLayout.getWidth() / 2));
        // The vertical center of the seek bar minus half the label height.
        float y = (getY() + (getHeight() / 2)) - (pageThumbLayout.getHeight() / 2);
        pageThumbLayout.setX(x);
        pageThumbLayout.setY(y);
        // The tooltip gets the same horizontal centering; only the pointer is moved vertically,
        // and the tooltip keeps its y.
        tooltipLayout.setX(getX() + bounds.left + (((bounds.right - bounds.left) / 2) - (tooltipLayout.getWidth() / 2)));
        pointerLayout.setY((getY() + (getHeight() / 2)) - pointerLayout.getHeight() / 2);
    }

    /**
     * Cette methode permet de faire un animation pour cacher le composant navigation bar seekBar
     */
    public void hideNavigationBar() {
        Animation hideAnimation = AnimationUtils.loadAnimation(SessionState.getInstance().hostActivity.getApplicationContext(),
                AnimationRes.navigation_bar_hide);
        // The layout stays visible while the animation runs; HideAnimationListener makes it
        // invisible only when the animation ends.
        hideAnimation.setAnimationListener(new HideAnimationListener(this));
        navigationBarLayout.startAnimation(hideAnimation);

    }

    /**
     * Cette methode permet de faire un animation pour afficher le composant navigation bar seekBar
     */
    public void showNavigationBar() {
        // Does nothing unless the navigation_bar string is exactly "true".
        boolean navigationBarIsEnable = SessionState.getInstance().hostActivity.getString(StringRes.navigation_bar)
                .compareTo("true") == 0;
        if (navigationBarIsEnable) {
            Animation animation = AnimationUtils.loadAnimation(SessionState.getInstance().hostActivity.getApplicationContext(),
                    AnimationRes.navigation_bar_show);

            animation.setAnimationListener(new ShowAnimationListener(this));
            navigationBarLayout.startAnimation(animation);

        }
    }

    /**
     * Cette methode a le responsable de changer la page courante
     */
    public void commitProgress() {

        int progress = this.getProgress();
        // At a nonzero maximum the index is lowered by one. Example: 10 pages give a maximum of 10, so a
        // thumb at the end requests index 9.
        if (getMax() == this.getProgress() && progress > 0) {
            progress = progress - 1;
        }
        // For a non-empty spine, the even maximum set in initViews and the lowering above keep the
        // index between 0 and the spine size minus one.
        SessionState.getInstance().streamTracker.getPanel().getLectureController().getNavigator()
                .loadPage(progress, false);
    }

    /**
     * Cette methode a le responsable de calculer les numero des pages pour chaque page
     *
     * @param progress
     */
    public PageRange pageRange(int progress) {
        // Maps progress to a two-page spread with 1-based page numbers, using -1 for a missing
        // side. An even progress is first lowered to the odd value below it, so progress 3 and 4
        // both give pages 4 and 5, while progress 0 gives only right page 1. Example with 4 spine
        // items: progress 4 becomes 3, left is 4 because 3 is below 4, and right is -1 because 3 +
        // 1 is not below 4.
        ArrayList<SpineItem> spineItems = SessionState.getInstance().listener.getBookData().getSpine().getItemRefs();
        PageRange pageRange = new PageRange(this, -1, -1);
        if (progress != 0) {
            if (progress % 2 == 0) {
                progress = progress - 1;
            }
            if (progress >= spineItems.size())
                pageRange.leftPage = -1;
            else
                pageRange.leftPage = progress + 1;
            if (progress + 1 >= spineItems.size())
                pageRange.rightPage = -1;
            else
                pageRange.rightPage = progress + 1 + 1;

        } else {
            pageRange = new PageRange(this, -1, 1);
        }
        return pageRange;
    }

    /**
     * Cette methode est responsable a remplacer les variables dans les templates html par les numerus
     * des pages
     *
     * @param page
     */
    public String renderLabel(int page) {

        PageRange pageRange = pageRange(page);
        return renderTemplate(pageRange.leftPage, pageRange.rightPage);
    }

    /**
     * Cette methode met a jour la visibilite du composant navigation bar seekBar
     */
    public void updateVisibility() {
        // The bar is made visible when the session reports isHidden as true, and invisible
        // otherwise.
        if (SessionState.getInstance().isHidden()) {
            navigationBarLayout.setVisibility(VISIBLE);
        } else {
            navigationBarLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Cette fonction il permet de initialiser tous les variables associes au composants navigation bar
     *
     * @param navigationBarLayoutParam
     * @param pageThumbLayoutParam
     * @param tooltipLayoutParam
     * @param pointerLayoutParam
     */
    public void initViews(RelativeLayout navigationBarLayoutParam, RelativeLayout pageThumbLayoutParam, RelativeLayout tooltipLayoutParam,
                          RelativeLayout pointerLayoutParam) {
        // Must run before updateVisibility, showNavigationBar, hideNavigationBar or a touch, since
        // these use the layouts without a null check; updateTooltip waits for the text views found
        // below.
        this.navigationBarLayout = navigationBarLayoutParam;
        this.pageThumbLayout = pageThumbLayoutParam;
        this.tooltipLayout = tooltipLayoutParam;
        this.pointerLayout = pointerLayoutParam;
        SessionState sessionState = SessionState.getInstance();

        // Runs right after navigationBarLayout is assigned, because it sets that layout's
        // visibility.
        updateVisibility();

        pageThumbText = (TextView) sessionState.hostActivity.findViewById(ViewIdRes.textView_navigation_page_thumb);
        tooltipText = (TextView) sessionState.hostActivity.findViewById(ViewIdRes.textView_navigation_page_tooltip);
        TextView textViewTotalPage = (TextView) sessionState.hostActivity.findViewById(ViewIdRes.textView_total_page);
        ArrayList<SpineItem> spineItems = sessionState.getListener().getBookData().getSpine().getItemRefs();
        int length = spineItems.size();
        // The total shown is the spine item count, while the maximum below may be one less.
        textViewTotalPage.setText("" + length);

        // An odd spine count is lowered by one so the maximum stays even: 10 items give 10, and 11
        // items also give 10. With 11 items, pageRange(10) lowers 10 to 9 and shows pages 10 and
        // 11.
        if (length % 2 == 0) {
            setMax(length);
        } else {
            setMax(length - 1);
        }

        // A SeekBar holds one change listener, so setting another one later would stop both the
        // label updates and the page loads on release.
        setOnSeekBarChangeListener(this);
    }

    /**
     * Cette methode a replacer les variables dans le contenu des templates html
     *
     * @param leftPage
     * @param rightPage
     */
    public String renderTemplate(int leftPage, int rightPage) {

        String navigationBarTemplate = "", assets = "", baseUrl = "", urlRessource = "", path = "";
        String key = "", value = "";
        Map values;
        Template mustache;

        // Each call reads and compiles the template anew, and onDraw reaches here through
        // updateTooltip and renderLabel on every redraw.
        SessionState sessionState = SessionState.getInstance();
        try {
            assets = sessionState.hostActivity.getString(StringRes.assets);
            urlRessource = sessionState.hostActivity.getString(StringRes.url_ressources);
            baseUrl = sessionState.hostActivity.getString(StringRes.base_url);
            // Any assets value other than exactly true reads the template from the app's data
            // directory.
            if (assets.compareTo("true") != 0) {
                path = CodexUtils.getDataDirectory() + sessionState.hostActivity.getPackageName()
                        + "/Codex/Ressources/Gadgets/NavigationBar/navigation_bar.mustache";
                navigationBarTemplate = readTemplate(sessionState.hostActivity, path, false);
            } else {
                path = baseUrl + urlRessource + "Gadgets/NavigationBar/navigation_bar.mustache";
                navigationBarTemplate = readTemplate(sessionState.hostActivity, path, true);
            }

            mustache = Mustache.compiler().compile(navigationBarTemplate);

            values = new HashMap();

            // A side of -1 is left out of the map, so the template gets no pageLeft or pageRight
            // value for it. With pages -1 and 1, only pageRight is set, to 1.
            if (leftPage >= 0) {
                key = "pageLeft";
                value = "" + leftPage;
                values.put(key, value);
            }

            if (rightPage >= 0) {
                key = "pageRight";
                value = "" + rightPage;
                values.put(key, value);
            }

            navigationBarTemplate = mustache.execute(values);
            // Every newline and tab is removed from the rendered text before it is set on the
            // labels.
            navigationBarTemplate = navigationBarTemplate.replaceAll("\\n|\\t", "");

        } catch (IOException e) {
            // If reading fails, the method returns the empty string it started with.
            e.printStackTrace();
        }
        return navigationBarTemplate;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Repositions the labels on every redraw so they follow the thumb.
        updateTooltip(this.getProgress());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.seekBarWidth = widthMeasureSpec;
        this.seekBarHeight = heightMeasureSpec;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for changes made in code as well as by the user, because fromUser is not checked.
        changeCurrentPage = true;
        currentPageNumber = progress;
        updateTooltip(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The tooltip is shown only while the user drags the thumb.
        tooltipLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tooltipLayout.setVisibility(INVISIBLE);
        // Only releasing the thumb loads a page; dragging just updates the labels.
        commitProgress();
    }

    public void setChangeNavigationBarCurrentPage(boolean changeNavigationBarCurrentPage) {
        this.changeCurrentPage = changeNavigationBarCurrentPage;
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public int getHeightSeekBar() {
        return seekBarHeight;
    }

    public void setHeightSeekBar(int heightSeekBar) {
        this.seekBarHeight = heightSeekBar;
    }

    public void setProgressNavigationBar(int seekBarProgress) {
        // With the listener from initViews in place, setProgress also reaches onProgressChanged
        // when the value changes, which updates currentPageNumber and the tooltip as well.
        this.setProgress(seekBarProgress);
        updateTooltip(seekBarProgress);
    }

    public RelativeLayout getRelativeLayoutNavigationPageThumb() {
        return pageThumbLayout;
    }

    public void setRelativeLayoutNavigationPageThumb(RelativeLayout relativeLayoutNavigationPagethumb) {
        this.pageThumbLayout = relativeLayoutNavigationPagethumb;
    }

    public RelativeLayout getRelativeLayoutNavigationPageToolTip() {
        return tooltipLayout;
    }

    public void setRelativeLayoutNavigationPageToolTip(RelativeLayout relativeLayoutNavigationPagetoolTip) {
        this.tooltipLayout = relativeLayoutNavigationPagetoolTip;
    }

    public int getWidthSeekBar() {
        return seekBarWidth;
    }

    public void setWidthSeekBar(int widthSeekBar) {
        this.seekBarWidth = widthSeekBar;
    }

    public Drawable getmThumb() {
        return this.thumbDrawable;
    }

    public void setmThumb(Drawable mThumb) {
        this.thumbDrawable = mThumb;
    }

    @Override
    public void setThumb(Drawable thumb) {
        // Keeps its own reference because updateTooltip needs the thumb's bounds.
        super.setThumb(thumb);
        this.thumbDrawable = thumb;
    }

}
