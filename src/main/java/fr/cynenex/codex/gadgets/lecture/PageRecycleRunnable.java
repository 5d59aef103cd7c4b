/*
 * Refreshes a BitmapLoadTask's snapshot: takes its image view out of the frame chosen by side,
 * recycles that bitmap, then draws the task's web view into a new bitmap with the task's
 * createBitmap and lets applyBitmapLayout place it. It reads and writes the task's fields
 * directly.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.GadgetManager2;

class PageRecycleRunnable implements Runnable {
	final BitmapLoadTask holder;

	PageRecycleRunnable(BitmapLoadTask holder) {
		this.holder = holder;
	}

	public void run() {
		GadgetManager2 gadgetHolder = SessionState.getInstance().streamTracker.getPanel();

		if (null != holder.imageView) {
			// Recycle les page and chapitre
			if (holder.side == 1) {
				gadgetHolder.getLeftFrame().removeView(holder.imageView);

				// Recycle les page and chapitre
				Drawable drawable = holder.imageView.getDrawable();
				if (drawable instanceof BitmapDrawable) {
					BitmapDrawable nullDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = nullDrawable.getBitmap();
					bitmap.recycle();
				}

			} else if (holder.side == 0) {
				gadgetHolder.getRightFrame().removeView(holder.imageView);
				// Recycle les page and chapitre
				Drawable drawable = holder.imageView.getDrawable();
				if (drawable instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					bitmap.recycle();
				}

			}
		}

		holder.pageView.setDrawingCacheEnabled(true);
		holder.bitmap = holder.createBitmap(holder.pageView);
		holder.applyBitmapLayout();

	}
}
