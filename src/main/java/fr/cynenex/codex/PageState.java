/*
 * Layout values held in static fields and shared across the app; selectedIndex starts at -1 until
 * it is assigned.
 */
package fr.cynenex.codex;

import android.graphics.RectF;

public class PageState{
	public static RectF visibleRect;
	public static float portraitWidth;
	public static float landscapeWidth;
	public static int barHeight;
	public static int selectedIndex = -1;
}
