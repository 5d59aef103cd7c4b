package fr.cynenex.codex;

import android.graphics.RectF;

/**
 * Process-wide static page state. selectedIndex starts at -1.
 */
public class PageState{
	public static RectF visibleRect;
	public static float offsetX;
	public static float offsetY;
	public static int pageCount;
	public static int selectedIndex = -1;
}
