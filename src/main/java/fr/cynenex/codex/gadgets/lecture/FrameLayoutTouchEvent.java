package fr.cynenex.codex.gadgets.lecture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.DynamicGestureListener;

// on définit notre classe pour que toutes les applications de notre code soit applicable sur notre vue
// elle hérite de FrameLayout et de l’interface de View.OnTouchListener
public class FrameLayoutTouchEvent extends FrameLayout implements View.OnTouchListener {
	/**
	 * Each touch is moved 50 px up, fed to the gesture detector, then forwarded to the active
	 * gadget's view. Both see the same shifted event object.
	 */
	private GestureDetector gestureDetector;

	/**
	 * Every constructor ends with setupTouch, so the listener is attached however the view is
	 * created.
	 */
	public FrameLayoutTouchEvent(Context context) { super(context); setupTouch(context); }
	public FrameLayoutTouchEvent(Context context, AttributeSet attrs) { super(context, attrs); setupTouch(context); }
	public FrameLayoutTouchEvent(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); setupTouch(context); }
	/**
	 * The four-argument FrameLayout constructor only exists from Lollipop on.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FrameLayoutTouchEvent(Context context, AttributeSet attrs, int defStyle, int defStyleRes) { super(context, attrs, defStyle, defStyleRes); setupTouch(context); }

	// on definit la fonction setupTouch qui est appelée par chaque constructeur de notre classe
	private void setupTouch(Context context) {
		// on va creer un geste  de notre classe DynamicGeture
		DynamicGestureListener gesture = new DynamicGestureListener();
		// on crée le détecteur de gestes avec notre écouteur
		gestureDetector = new GestureDetector(context, gesture);
		// la vue écoute elle-même ses évènements tactiles
		setOnTouchListener(this);
	}

	// On redéfinit la fonction onTouch
	@Override
	// il prend en parametre l'évènement tactile
	public boolean onTouch(View v, MotionEvent event) {
		// on décale la position verticale de l'évènement de 50
		event.setLocation(event.getX(), event.getY() - 50);
		// on transmet l'évènement au détecteur de gestes
		gestureDetector.onTouchEvent(event);

		// notre evenement tactile est transmis à la vue centrale
		SessionState.getInstance().streamTracker.getPanel().getLectureController().getActiveLayout().dispatchTouchEvent(event);
		// Returning true consumes the event, so this view keeps getting the rest of the gesture
		// (move and up).
		return true;
	}
}
