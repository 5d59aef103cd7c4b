/*
 * PageWebView for the center page. It draws a 3-pixel light grey stroke along its four edges over
 * the rendered web content. When the zoomCenterPage string resource equals "true", it enables
 * WebView zoom with built-in controls. Its long-click handler sets the annotation id "0_0_-1" and
 * requests a selection at point (0, 0) on pane -1.
 */
package fr.cynenex.codex.gadgets.lecture.centerLayout;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;
import fr.cynenex.codex.gadgets.listAnnotations.AnnotationEditorGadget;

/**
 * <p>
 * WebView de la page centrale, dessinée avec une bordure grise.
 */
public class GridWebView extends PageWebView implements View.OnLongClickListener {

    private Paint borderPaint;

    public GridWebView(Activity context) {
        super(context);
        // compareTo returning 0 means an exact, case-sensitive match with "true". Any other value
        // leaves zoom off.
        if (context.getString(StringRes.zoomCenterPage)
                .compareTo("true") == 0) {

            this.getSettings().setSupportZoom(true);
            this.getSettings().setBuiltInZoomControls(true);
        }
        this.setLongClickable(true);

        this.borderPaint = new Paint();
    }

    public void drawBorderLine(Canvas canvas, float startX, float startY, float stopX, float stopY) {
        // Colour, width and style are set again on each call, so the shared Paint is in stroke
        // mode with width 3 before every line.
        this.borderPaint.setColor(Color.parseColor("#C0C0C0"));
        this.borderPaint.setStrokeWidth(3);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(startX, startY, stopX, stopY, this.borderPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Lines at width - 1 and height - 1 place the right and bottom borders on the last pixel
        // column and row, which lie one below the width and the height.
        this.drawBorderLine(canvas, 0, 1, this.getWidth() - 1, 1);
        this.drawBorderLine(canvas, this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight());
        this.drawBorderLine(canvas, 0, 0, 0, this.getHeight());
        this.drawBorderLine(canvas, 0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1);
    }

    @Override
    public boolean onLongClick(View v) {

        // The selection request uses the fixed point (0, 0) with pane -1, the single-pane form of
        // the id.
        SessionState sessionState = SessionState.getInstance();
        GadgetManager2 manager = SessionState.getInstance().streamTracker.getPanel();
        LectureController webview = manager.getLectureController();
        AnnotationEditorGadget annotations = manager.getAnnotationController();
        annotations.setAnnotationId("0_0_-1");
        webview.requestSelection(0, 0, -1);

        return true;
    }
}
