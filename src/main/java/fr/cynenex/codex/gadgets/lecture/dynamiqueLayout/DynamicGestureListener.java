/*
 * Turns horizontal flings on the reflowable reading view into next or previous page turns, and
 * resets selection and zoom on a confirmed single tap. The flinged flag set in onFling decides
 * what onDown and onSingleTapUp return, so the detector treats later down and up events as
 * consumed once any fling has been seen.
 */
package fr.cynenex.codex.gadgets.lecture.dynamiqueLayout;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.lecture.ChapterPager;
import fr.cynenex.codex.gadgets.lecture.LectureController;

public class DynamicGestureListener extends GestureDetector.SimpleOnGestureListener {
    
    /**
     * Set only in onFling and only to true, including for flings too short or too slow to turn a
     * page.
     */
    private boolean flinged = false;

    // The down event is only consumed once a fling has been detected
    @Override
    public boolean onDown(MotionEvent e) {
        return this.flinged;
    }

    // Horizontal swipe: turns to the next or previous page
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null)
            return false;
        // A positive swipe means the finger moved left, and swipepic is the same distance with the
        // sign flipped.
        float swipe = e1.getX() - e2.getX();
        float swipepic = e2.getX() - e1.getX();
        LectureController lecture = SessionState.getInstance().streamTracker.getPanel().getLectureController();
        
        this.flinged = true;
        
        
        // The distance must be between 120 and 1500 pixels and the horizontal speed above 3000
        // pixels per second in either sign. For example, a move from x 900 to x 600 (swipe 300) at
        // velocity -3500 turns to the next page.
        if ((swipe > 120) && (swipe < 1500) && Math.abs(velocityX) > 3000) {
            Log.d("onFling", "swip next");
            lecture.getPageState().handleSwipe(ChapterPager.DIRECTION_NEXT);
            SessionState.getInstance().streamTracker.getPanel().getAnnotationButton().setVisibility(View.INVISIBLE);

        } else if ((swipepic > 120) && (swipepic < 1500) && Math.abs(velocityX) > 3000) {
            Log.d("onFling", "swip previous");
            lecture.getPageState().handleSwipe(ChapterPager.DIRECTION_PREVIOUS);
            SessionState.getInstance().streamTracker.getPanel().getAnnotationButton().setVisibility(View.INVISIBLE);

        }
        return false;
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e){
        // Hiding the annotation button, cancelling the selection and clearing zoom together return
        // the view to plain reading.
        SessionState.getInstance().streamTracker.getPanel().getAnnotationButton().setVisibility(View.INVISIBLE);
        LectureController lecture = SessionState.getInstance().streamTracker.getPanel().getLectureController();
        lecture.cancelSelection();
        lecture.setZoomed(false);
        return false;
    }
    
    // Called when a pointer is no longer in contact with the screen
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return flinged;
    }
}
