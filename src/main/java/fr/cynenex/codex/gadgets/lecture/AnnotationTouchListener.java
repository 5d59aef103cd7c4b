/*
 * Turns a finger lift on one reader side into a page turn, ignored while the pager is animating or
 * busy; the annotation button is hidden first.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.view.MotionEvent;
import android.view.View;

import fr.cynenex.codex.SessionState;

public class AnnotationTouchListener implements View.OnTouchListener {	
	private int side;
	private ChapterPager pager;
		
	public AnnotationTouchListener(ChapterPager pager,int side) {
		this.pager = pager;
		this.side = side;
	}
		
	private void handleTouchRelease() {
		if (!pager.isAnimating()&&!pager.isBusy()) {
		SessionState.getInstance().streamTracker.getPanel().getAnnotationButton().setVisibility(View.INVISIBLE);	
		// Side 0 turns back, side 1 forward; any other side passes -1 unchanged to handleSwipe.
		int swipeDelta=-1;
		if ( 0==side) swipeDelta=ChapterPager.DIRECTION_PREVIOUS;
			else if (1==side) swipeDelta=ChapterPager.DIRECTION_NEXT;
		pager.handleSwipe(swipeDelta);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case  MotionEvent.ACTION_UP:
	    	handleTouchRelease();
			break;
		}	
		return true;
	}
}
