package fr.cynenex.codex;

public final class LayoutRes {
    public static final int accueil_land = 0x7f030000;
    public static final int accueil_light_land = 0x7f030001;
    public static final int accueil_light_port = 0x7f030002;
    public static final int accueil_portrait = 0x7f030003;
    public static final int alert_dialog = 0x7f030004;
    public static final int alert_dialog_authentification_utilisateur = 0x7f030005;
    public static final int alert_dialog_authentification_utilisateur_echoue = 0x7f030006;
    public static final int alert_dialog_bibliotheque = 0x7f030007;
    public static final int alert_dialog_confirmation_deconnection = 0x7f030008;
    public static final int alert_dialog_connecter = 0x7f030009;
    public static final int alert_dialog_erreur_mot_passe_oublier_envoyer = 0x7f03000a;
    public static final int alert_dialog_erreur_telechargement = 0x7f03000b;
    public static final int alert_dialog_kiosque = 0x7f03000c;
    public static final int alert_dialog_mot_passe_oublier_envoyer = 0x7f03000d;
    public static final int alert_dialog_registration_utilisateur_echoue = 0x7f03000e;
    public static final int bibliotheque_land = 0x7f03000f;
    public static final int bibliotheque_portrait = 0x7f030010;
    public static final int consultation_land = 0x7f030011;
    public static final int consultation_portrait = 0x7f030012;
    public static final int dialog_file_explorer = 0x7f030013;
    public static final int kiosque_land = 0x7f030014;
    public static final int kiosque_portrait = 0x7f030015;
    public static final int label_navigation_bar = 0x7f030016;
    public static final int main = 0x7f030017;
}
