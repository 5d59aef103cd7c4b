package fr.cynenex.codex;

public final class AnimationRes {
    public static final int alpha = 0x7f040000;
    public static final int fade_in = 0x7f040001;
    public static final int fade_out = 0x7f040002;
    public static final int fadein = 0x7f040003;
    public static final int fadeout = 0x7f040004;
    public static final int image_view_signets_animation_hide = 0x7f040005;
    public static final int image_view_signets_animation_show = 0x7f040006;
    public static final int listannotations_animation_hide = 0x7f040007;
    public static final int listannotations_animation_show = 0x7f040008;
    public static final int navigation_bar_hide = 0x7f040009;
    public static final int navigation_bar_show = 0x7f04000a;
    public static final int outils_animation_hide = 0x7f04000b;
    public static final int outils_animation_show = 0x7f04000c;
    public static final int recherche_animation_hide = 0x7f04000d;
    public static final int recherche_animation_show = 0x7f04000e;
    public static final int signets_animation_hide = 0x7f04000f;
    public static final int signets_animation_show = 0x7f040010;
    public static final int sommaire_animation_hide = 0x7f040011;
    public static final int sommaire_animation_show = 0x7f040012;
}
