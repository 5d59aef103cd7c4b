/*
 * Holds the integer codes used as Event codes and on the integer channel. The numbered constants
 * carry the raw values, and the named constants below are aliases of them. Several names therefore
 * share one number, and an observer that compares codes cannot tell such names apart.
 */
package fr.cynenex.codex.events;

public class EventCodes {

    /**
     * Codes 0 to 71 are not final and can be reassigned. The aliases below copy their values once,
     * during class initialization, and keep the old number afterwards.
     */
    public static Integer EVENT_CODE_0 = 0;
    public static Integer EVENT_CODE_1 = 1;
    public static Integer EVENT_CODE_2 = 2;
    public static Integer EVENT_CODE_3 = 3;
    public static Integer EVENT_CODE_4 = 4;
    public static Integer EVENT_CODE_5 = 5;
    public static Integer EVENT_CODE_6 = 6;
    public static Integer EVENT_CODE_7 = 7;
    public static Integer EVENT_CODE_8 = 8;
    public static Integer EVENT_CODE_9 = 9;
    public static Integer EVENT_CODE_10 = 10;
    public static Integer EVENT_CODE_11 = 11;
    public static Integer EVENT_CODE_12 = 12;
    public static Integer EVENT_CODE_13 = 13;
    public static Integer EVENT_CODE_14 = 14;
    public static Integer EVENT_CODE_15 = 15;
    public static Integer EVENT_CODE_16 = 16;
    public static Integer EVENT_CODE_17 = 17;
    public static Integer EVENT_CODE_18 = 18;
    public static Integer EVENT_CODE_19 = 19;
    public static Integer EVENT_CODE_20 = 20;
    public static Integer EVENT_CODE_21 = 21;
    public static Integer EVENT_CODE_22 = 22;
    public static Integer EVENT_CODE_23 = 23;
    public static Integer EVENT_CODE_24 = 24;
    public static Integer EVENT_CODE_25 = 25;
    public static Integer EVENT_CODE_26 = 26;
    public static Integer EVENT_CODE_27 = 27;
    public static Integer EVENT_CODE_28 = 28;
    public static Integer EVENT_CODE_29 = 29;
    public static Integer EVENT_CODE_30 = 30;
    public static Integer EVENT_CODE_31 = 31;
    public static Integer EVENT_CODE_32 = 32;
    public static Integer EVENT_CODE_33 = 33;
    public static Integer EVENT_CODE_34 = 34;
    public static Integer EVENT_CODE_35 = 35;
    public static Integer EVENT_CODE_36 = 36;
    public static Integer EVENT_CODE_37 = 37;
    public static Integer EVENT_CODE_38 = 38;
    public static Integer EVENT_CODE_39 = 39;
    public static Integer EVENT_CODE_40 = 40;
    public static Integer EVENT_CODE_41 = 41;
    public static Integer EVENT_CODE_42 = 42;
    public static Integer EVENT_CODE_43 = 43;
    public static Integer EVENT_CODE_44 = 44;
    public static Integer EVENT_CODE_45 = 45;
    public static Integer EVENT_CODE_46 = 46;
    public static Integer EVENT_CODE_47 = 47;
    public static Integer EVENT_CODE_48 = 48;
    public static Integer EVENT_CODE_49 = 49;
    public static Integer EVENT_CODE_50 = 50;
    public static Integer EVENT_CODE_51 = 51;
    public static Integer EVENT_CODE_52 = 52;
    public static Integer EVENT_CODE_53 = 53;
    public static Integer EVENT_CODE_54 = 54;
    public static Integer EVENT_CODE_55 = 55;
    public static Integer EVENT_CODE_56 = 56;
    public static Integer EVENT_CODE_57 = 57;
    public static Integer EVENT_CODE_58 = 58;
    public static Integer EVENT_CODE_59 = 59;
    public static Integer EVENT_CODE_60 = 60;
    public static Integer EVENT_CODE_61 = 61;
    public static Integer EVENT_CODE_62 = 62;
    public static Integer EVENT_CODE_63 = 63;
    public static Integer EVENT_CODE_64 = 64;
    public static Integer EVENT_CODE_65 = 65;
    public static Integer EVENT_CODE_66 = 66;
    public static Integer EVENT_CODE_67 = 67;
    public static Integer EVENT_CODE_69 = 69;
    public static Integer EVENT_CODE_70 = 70;
    public static Integer EVENT_CODE_71 = 71;

    /**
     * From 72 on the codes are final. Every value here lies in the range that boxing caches, so
     * two constants with the same number are the same Integer instance and == between them is
     * true.
     */
    public static final Integer EVENT_CODE_72 = 72;

    public static final Integer EVENT_CODE_73 = 73;

    public static final Integer EVENT_CODE_74 = 74;

    public static final Integer EVENT_CODE_75 = 75;

    public static final Integer EVENT_CODE_76 = 76;

    public static final Integer EVENT_CODE_77 = 77;
    public static final Integer EVENT_CODE_78 = 78;

    public static final Integer EVENT_CODE_79 = 79;

    public static final Integer EVENT_CODE_80 = 80;
    public static final Integer EVENT_CODE_81 = 81;

    public static final Integer EVENT_CODE_82 = 82;
    public static final Integer EVENT_CODE_83 = 83;
    public static final Integer EVENT_CODE_84 = 84;
    public static final Integer EVENT_CODE_85 = 85;

    /**
     * Reading tools: panel codes on the integer channel (toggle / show / hide by groups of three),
     * search commands, and the codes their parallel senders already use.
     */
    public static final Integer TOGGLE_HUD = EVENT_CODE_0;
    /**
     * Aliases must come after the numbered codes: static fields initialize in text order, and an
     * alias read earlier would copy null.
     */
    public static final Integer TOGGLE_GALLERY = EVENT_CODE_3;
    public static final Integer SHOW_BOOKMARKS = EVENT_CODE_4;
    public static final Integer HIDE_SEARCH_BAR = EVENT_CODE_6;
    /**
     * For the search bar, 6 hides, 7 shows and 8 toggles; MASQUER_RECHERCHE and AFFICHER_RECHERCHE
     * below reuse 6 and 7.
     */
    public static final Integer SHOW_SEARCH_BAR = EVENT_CODE_7;
    public static final Integer TOGGLE_SEARCH_BAR = EVENT_CODE_8;
    public static final Integer HIDE_ANNOTATION_LIST = EVENT_CODE_9;
    public static final Integer TOGGLE_ANNOTATION_LIST = EVENT_CODE_10;
    /**
     * TOGGLE_NOTES and ALTERNER_ANNOTATIONS are the same 10 as TOGGLE_ANNOTATION_LIST, and
     * MASQUER_ANNOTATIONS is the same 9 as HIDE_ANNOTATION_LIST.
     */
    public static final Integer TOGGLE_NOTES = EVENT_CODE_10;
    public static final Integer SHOW_ANNOTATION_LIST = EVENT_CODE_11;
    public static final Integer TOGGLE_TOC = EVENT_CODE_12;
    /**
     * TOGGLE_CONTENTS and ALTERNER_SOMMAIRE are the same 12 as TOGGLE_TOC, while 13 shows and 14
     * hides the contents.
     */
    public static final Integer TOGGLE_CONTENTS = EVENT_CODE_12;
    public static final Integer SHOW_TOC = EVENT_CODE_13;
    public static final Integer HIDE_TOC = EVENT_CODE_14;
    /**
     * 15 is also ECRAN_ACCUEIL and CLOSE_POPUP, so a check for 15 matches all three names.
     */
    public static final Integer SHOW_HOME = EVENT_CODE_15;
    public static final Integer OPEN_PUBLICATION = EVENT_CODE_16;
    /**
     * 16 is shared by the most names: OPEN_PUBLICATION, OPEN_BOOK, OUVRIR_PUBLICATION,
     * PUBLICATION_SELECTED and UPDATE_POPUP.
     */
    public static final Integer OPEN_BOOK = EVENT_CODE_16;
    public static final Integer OPEN_PAGE = EVENT_CODE_18;
    public static final Integer PAGE_REQUESTED = EVENT_CODE_21;
    /**
     * PAGE_REQUESTED and OCCURRENCE_SELECTED share 21, so by code alone a selected search hit
     * looks like a page request.
     */
    public static final Integer OCCURRENCE_SELECTED = EVENT_CODE_21;
    public static final Integer REPEAT_SEARCH = EVENT_CODE_27;
    /**
     * The search codes 56, 57, 58, 59, 61, 62, 64, 65 and 66 each belong to one name only.
     */
    public static final Integer CLEAR_SEARCH = EVENT_CODE_56;
    public static final Integer OCCURRENCE_COUNT = EVENT_CODE_57;
    public static final Integer SEARCH_STARTED = EVENT_CODE_58;
    public static final Integer SEARCH_FINISHED = EVENT_CODE_59;
    public static final Integer SEARCH_TEXT = EVENT_CODE_61;
    public static final Integer SEARCH_TOC = EVENT_CODE_62;
    public static final Integer PREVIOUS_OCCURRENCE = EVENT_CODE_64;
    public static final Integer NEXT_OCCURRENCE = EVENT_CODE_65;
    public static final Integer TIMER_CANCEL_REQUEST = EVENT_CODE_66;
    public static final Integer REFRESH_SEARCH = EVENT_CODE_73;
    public static final Integer QUIT_CONSULTATION = EVENT_CODE_75;
    public static final Integer SHOW_RESOURCE = EVENT_CODE_78;

    /**
     * Screen switches, panel actions and library codes, each with the number its parallel sender
     * (CodexUrlClient, KioskScreenController) already uses. The animation-end, chapter and refresh
     * codes have no parallel sender and take unused numbers.
     */
    public static final Integer ALTERNER_SIGNETS = EVENT_CODE_3;
    /**
     * MASQUER_SIGNETS takes 5, while ALTERNER_SIGNETS above shares 3 with TOGGLE_GALLERY, so a
     * bookmark toggle and a gallery toggle carry the same code.
     */
    public static final Integer MASQUER_SIGNETS = EVENT_CODE_5;
    public static final Integer MASQUER_RECHERCHE = EVENT_CODE_6;
    public static final Integer AFFICHER_RECHERCHE = EVENT_CODE_7;
    public static final Integer MASQUER_ANNOTATIONS = EVENT_CODE_9;
    public static final Integer ALTERNER_ANNOTATIONS = EVENT_CODE_10;
    public static final Integer ALTERNER_SOMMAIRE = EVENT_CODE_12;
    public static final Integer ECRAN_ACCUEIL = EVENT_CODE_15;
    /**
     * CLOSE_POPUP is the same 15 as ECRAN_ACCUEIL and SHOW_HOME.
     */
    public static final Integer CLOSE_POPUP = EVENT_CODE_15;
    public static final Integer OUVRIR_PUBLICATION = EVENT_CODE_16;
    public static final Integer PUBLICATION_SELECTED = EVENT_CODE_16;
    public static final Integer UPDATE_POPUP = EVENT_CODE_16;
    /**
     * 23, 24 and 25 are used by no other name here.
     */
    public static final Integer NEXT_ANIMATION_END = EVENT_CODE_23;
    public static final Integer PREVIOUS_ANIMATION_END = EVENT_CODE_24;
    public static final Integer GOTO_ANIMATION_END = EVENT_CODE_25;
    /**
     * 28 and 29 belong only to the chapter codes.
     */
    public static final Integer SET_CHAPTER = EVENT_CODE_28;
    public static final Integer SHOW_CHAPTER = EVENT_CODE_29;
    /**
     * 69 is used by this name only.
     */
    public static final Integer ECRAN_BIBLIOTHEQUE = EVENT_CODE_69;
    public static final Integer ECRAN_KIOSQUE = EVENT_CODE_81;
    /**
     * SHOW_POPUP shares 81 with ECRAN_KIOSQUE, and both publication-detail names below share 82.
     */
    public static final Integer SHOW_POPUP = EVENT_CODE_81;
    public static final Integer PUBLICATION_DETAIL = EVENT_CODE_82;
    public static final Integer SHOW_PUBLICATION_DETAIL = EVENT_CODE_82;
    /**
     * REFRESH is 84, apart from REFRESH_SEARCH at 73.
     */
    public static final Integer REFRESH = EVENT_CODE_84;
}
