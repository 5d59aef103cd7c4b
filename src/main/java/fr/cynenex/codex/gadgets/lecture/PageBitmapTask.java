/*
 * doInBackground returns 0 at once, so both real steps run on the UI thread on either side of it,
 * and each is skipped once the task is cancelled. The image view, bounds and web view are fixed at
 * construction, and the snapshot is kept in pageBitmap.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.centerLayout.CustomFrameCenterPage;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;

/**
* Task de transition de webview a ImageView
*
*/
public class PageBitmapTask extends AsyncTask<Integer, Integer, Integer> {

/**
 * Shows a web page as a static image: onPreExecute recycles the previous image, and onPostExecute
 * snapshots the view on the UI thread and shows the scaled bitmap in the center page.
 */
private ImageView imageView;
/**
 * Only its width and height are read, as the box the page is fitted into.
 */
private RectF viewBounds;
private PageWebView pageView;
private Bitmap pageBitmap;

public PageBitmapTask(ImageView imageView, RectF viewBounds, PageWebView pageView) {
	this.imageView = imageView;
	this.viewBounds = viewBounds;
	this.pageView = pageView;
}

@Override
/**
 * Applique la page dans un imageview 
 */
protected void onPostExecute(Integer integer) {
	if (!isCancelled()) {
		pageView.setDrawingCacheEnabled(true);
		pageBitmap = drawToBitmap(pageView);

		SessionState sessionInstance = SessionState.getInstance();
		float hostWidth = viewBounds.width();
		float hostHeight = viewBounds.height();
		
		
		// The smaller axis ratio keeps the whole viewport inside the bounds: bounds 1200 by 900
		// and viewport 600 by 800 give min(2.0, 1.125) = 1.125, so the image is 675 by 900.
		double ratio = Math.min(hostWidth/pageView.getViewport().x,hostHeight/pageView.getViewport().y);
		double cuewidth = pageView.getViewport().x*ratio;
		double cueheight = pageView.getViewport().y*ratio;
		
		
		 if (pageBitmap != null) {

			
			 LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams((int)(cuewidth), (int) (cueheight));
			 imageLayoutParams.gravity=Gravity.RIGHT;
			 imageView.setLayoutParams(imageLayoutParams);
			 imageView.setImageBitmap(pageBitmap);
			 CustomFrameCenterPage pPage = sessionInstance.streamTracker.getPanel().getCenterPage();
			 // Both views are removed first, so the snapshot is added only when the center page
			 // holds nothing else.
			 pPage.removeView(pageView);							
			 pPage.removeView(imageView);
			 
			 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(cuewidth), (int) (cueheight));
			 pageView.setLayoutParams(layoutParams);
			 pageView.setVisibility(View.INVISIBLE);

			 if (pPage.getChildCount() == 0) {
				SessionState.getInstance().streamTracker.getPanel().getCenterPage().addView(imageView);
			 }	
				 
				
		 }
	}
}

@Override
protected Integer doInBackground(Integer... params) {
	return 0;
}

public Bitmap drawToBitmap(View viewResp) {

	// Each side is capped, width by bufferSize and height by chunkSize; a 3000-wide view with
	// bufferSize 2048 gives a 2048-wide bitmap that shows only the left part. RGB_565 keeps no
	// alpha.
	Bitmap b = Bitmap.createBitmap(Math.min(viewResp.getWidth(),  SessionState.getInstance().bufferSize), Math.min(viewResp.getHeight(),  SessionState.getInstance().chunkSize), Bitmap.Config.RGB_565); 
	Canvas c = new Canvas(b); 
	viewResp.draw(c); 
	
	return b; 
}

@Override
protected void onPreExecute() {
	if (!isCancelled()) {

		GadgetManager2 gadgetHolder = SessionState.getInstance().streamTracker.getPanel();

		if (null != imageView) {
			gadgetHolder.getCenterPage().removeView(imageView);

			// Recycle les page and chapitre
			Drawable drawable = imageView.getDrawable();
			// A recycled bitmap can no longer be drawn, so the image view must get a new one, as
			// onPostExecute gives it, before it shows again.
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable nullDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = nullDrawable.getBitmap();
				bitmap.recycle();
			}
		}
	}
}

}
