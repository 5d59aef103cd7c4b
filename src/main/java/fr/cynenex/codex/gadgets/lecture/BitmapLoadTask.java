/*
 * Renders a page webview into an RGB_565 bitmap and puts that bitmap into one of the panel's fixed
 * frames in place of the live view. onPreExecute first takes the previous image out of its frame
 * and recycles its bitmap. doInBackground does no work. onPostExecute then draws the view and lays
 * out the new image. run() lets the task be posted as a Runnable by wrapping it in a
 * PageRecycleRunnable on the UI thread. The panel frames come from the SessionState singleton, and
 * a successful placement sets flags on the LectureController.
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
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.CustomFrameLayoutLeft;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.CustomFrameLayoutRight;

/**
 * Captures a page webview into a bitmap and shows it in a fixed frame: side 1 targets the left
 * frame, side 0 the right. The capture is made in onPostExecute, on the UI thread, because a view
 * may only be drawn there.
 */
public class BitmapLoadTask extends AsyncTask<Integer, Integer, Integer> implements Runnable{

    private LectureController reader;
    ImageView imageView;
    PageWebView pageView;
    private RectF bounds;
    int side;
    Bitmap bitmap;

    public BitmapLoadTask(LectureController reader, ImageView imageView, PageWebView pageView, RectF bounds, int side) {

        this.reader = reader;
        this.imageView = imageView;
        this.pageView = pageView;
        this.bounds = bounds;
        this.side = side;
    }

    @Override
    protected void onPostExecute(Integer result) {
        pageView.setDrawingCacheEnabled(true);
        this.bitmap = createBitmap(pageView);
        applyBitmapLayout();
    }

    @Override
    protected Integer doInBackground(Integer... params){
        // There is no background work; returning 0 at once lets onPostExecute follow straight
        // after onPreExecute.
        return 0;
    }

    public Bitmap createBitmap(View view) {

        // The view is drawn unscaled, so a view larger than bufferSize or chunkSize is cropped at
        // its right or bottom edge. A view 1200 wide with bufferSize 1024 keeps only its left 1024
        // pixels. A zero width or height makes Bitmap.createBitmap throw IllegalArgumentException.
        int width = Math.min(view.getWidth(), SessionState.getInstance().bufferSize);
        int height = Math.min(view.getHeight(), SessionState.getInstance().chunkSize);

        // RGB_565 stores 2 bytes per pixel and has no alpha channel, so transparent areas of the
        // page become opaque.
        Bitmap.Config backgroundColor = Bitmap.Config.RGB_565;

        Bitmap b = Bitmap.createBitmap(width, height, backgroundColor);
        Canvas canvas = new Canvas(b);
        view.draw(canvas);

        return b;
    }

    public Bitmap getBitmap2(){
        return this.bitmap;
    }

    public void setBitmap(Bitmap b){
        this.bitmap = b;
    }

    protected void applyBitmapLayout(){

        SessionState.getInstance();

        // Each frame holds one page of a two-page spread, so the image is fitted inside half the
        // bounds while keeping the viewport's aspect ratio. With bounds 1000x700 and viewport
        // 600x800, scale = min(500/600, 700/800) ≈ 0.833, which gives an image of 500x666.
        float bitmapWidth = bounds.width() / 2;
        float bitmapHeight = bounds.height();

        double scale = Math.min(bitmapWidth / pageView.getViewport().x, bitmapHeight / pageView.getViewport().y);
        double scalingX = pageView.getViewport().x * scale;
        double scalingY = scale * pageView.getViewport().y;

        // With no bitmap, the frames and the reader flags are left untouched.
        if(bitmap != null) {
            if (side == 1) {

                LinearLayout.LayoutParams imageViewLayout = new LinearLayout.LayoutParams((int) scalingX, (int) scalingY);
                // Right gravity pushes the left page toward the middle of the spread; the right
                // page uses left gravity for the same reason.
                imageViewLayout.gravity = Gravity.RIGHT;
                imageView.setLayoutParams(imageViewLayout);
                imageView.setImageBitmap(bitmap);

                CustomFrameLayoutLeft frame = SessionState.getInstance().streamTracker.getPanel().getLeftFrame();
                frame.removeView(pageView);
                frame.removeView(imageView);
                // Clearing the frame leaves the image as its only child once it is added.
                frame.removeAllViews();
                if(frame.getChildCount() == 0){
                    SessionState.getInstance().streamTracker.getPanel().getLeftFrame().addView(imageView);
                }
            }

            if (side == 0) {

                LinearLayout.LayoutParams imageViewLayout = new LinearLayout.LayoutParams((int) scalingX, (int) scalingY);
                imageViewLayout.gravity = Gravity.LEFT;
                imageView.setLayoutParams(imageViewLayout);
                imageView.setImageBitmap(bitmap);

                CustomFrameLayoutRight frame = SessionState.getInstance().streamTracker.getPanel().getRightFrame();
                frame.removeView(pageView);
                frame.removeView(imageView);
                frame.removeAllViews();
                if(frame.getChildCount() == 0){
                    frame.addView(imageView);
                }
            }

            // These flags are set whenever a bitmap exists, even when side is neither 0 nor 1 and
            // no frame was changed.
            reader.setFixedAttached(true);
            reader.setAnnotationsShown(true);
        }
    }

    @Override
    protected void onPreExecute() {

        // The old image is detached before its bitmap is recycled, so no frame goes on showing a
        // recycled bitmap.
        GadgetManager2 graphManager = SessionState.getInstance().streamTracker.getPanel();

        if(imageView != null){
            if(side == 1){
                graphManager.getLeftFrame().removeView(imageView);
                Drawable d = imageView.getDrawable();
                if (d instanceof BitmapDrawable) {
                    ((BitmapDrawable)d).getBitmap().recycle();
                }
            } else if(side == 0){
                graphManager.getRightFrame().removeView(imageView);
                Drawable d = imageView.getDrawable();
                if (d instanceof BitmapDrawable) {
                    ((BitmapDrawable)d).getBitmap().recycle();
                }
            }
        }

    }

    @Override
    public void run() {
        SessionState.getInstance().hostActivity.runOnUiThread(new PageRecycleRunnable(this));
    }
}
