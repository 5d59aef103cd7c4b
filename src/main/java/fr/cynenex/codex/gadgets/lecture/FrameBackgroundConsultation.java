package fr.cynenex.codex.gadgets.lecture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

//  Dans cette Vue personnalisée on dessine une bordure grise autour de la vue
public class FrameBackgroundConsultation extends FrameLayout {

	private Paint paint; // Le pinceau qui nous permet d'effectuer les dessins
	
	public FrameBackgroundConsultation(Context context) { super(context); initPaint(); }
	public FrameBackgroundConsultation(Context context, AttributeSet attrs) { super(context, attrs); initPaint(); } 
	public FrameBackgroundConsultation(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); initPaint(); }
	public void initPaint() { paint = new Paint(); setWillNotDraw(false); }
	
	// Permet de faire le dessin d'un separateur
	public void drawSeparator(Canvas canvas, float x, float y, float x2, float y2)
    {
    	// Colour, width and style are set on every call, so the border looks the same whatever the
    	// shared paint held before.
    	paint.setColor(Color.parseColor("#C0C0C0"));
    	paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
		
		canvas.drawLine(x, y, x2, y2, paint);
    }
	
	// On va ici redéfinir la méthode OnDraw
	// On dessine les quatre bords de la vue.
	@Override
    public void onDraw(Canvas canvas) 
	{
		// The parent draws first, so the border ends up on top.
		super.onDraw(canvas);
		
		// Top, right, left, then bottom edge. The top and right lines sit one pixel inside the
		// view bounds.
		drawSeparator(canvas, 0, 1, getWidth() - 1, 1);
		drawSeparator(canvas, getWidth() - 1, 0, getWidth(), getHeight());
		drawSeparator(canvas, 0, 0, 0, getHeight());
		drawSeparator(canvas, 0, getHeight() - 1, getWidth(), getHeight() - 1);
	}
	
}
