package fr.cynenex.codex;

public final class DrawableRes {
    public static final int about = 0x7f020000;
    public static final int bg_consultation_repeat_style = 0x7f020005;
    public static final int border_popup_style = 0x7f020006;
    public static final int border_popup_style_consultation = 0x7f020007;
    public static final int closepopup = 0x7f020008;
    public static final int consultation_fond_paysage_reliure = 0x7f020009;
    public static final int directory_icon = 0x7f02000a;
    public static final int directory_up = 0x7f02000b;
    public static final int file_icon = 0x7f02000c;
    public static final int fond = 0x7f02000d;
    public static final int fondpopup = 0x7f02000e;
    public static final int ic_launcher = 0x7f02000f;
    public static final int icon = 0x7f020010;
    public static final int img_transparent = 0x7f020011;
    public static final int label_navigation_style = 0x7f020012;
    public static final int label_navigation_style_indicator = 0x7f020013;
    public static final int menubar = 0x7f020014;
    public static final int menubar_corps_left = 0x7f020015;
    public static final int menubar_corps_right = 0x7f020016;
    public static final int menubar_entete_left = 0x7f020017;
    public static final int menubar_entete_right = 0x7f020018;
    public static final int menubar_recherche_corps = 0x7f020019;
    public static final int menubar_recherche_entete = 0x7f02001a;
    public static final int screen = 0x7f02001b;
    public static final int seekbar_progress = 0x7f02001c;
    public static final int seekbar_thumb = 0x7f02001d;
    public static final int signet_actif = 0x7f02001e;
    public static final int signet_inactif = 0x7f02001f;
    public static final int style_background_non_action = 0x7f020022;
    public static final int style_listview_fileexplorer = 0x7f020023;
    public static final int text_select_handle = 0x7f020024;
}
