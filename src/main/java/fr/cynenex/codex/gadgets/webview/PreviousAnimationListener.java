package fr.cynenex.codex.gadgets.webview;

import android.animation.Animator;

import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

/**
 * Posts PREVIOUS_ANIMATION_END when the animation ends, which makes ChapterPage call
 * callbacks.flush() (home). Android also calls onAnimationEnd after a cancel.
 */
class PreviousAnimationListener implements Animator.AnimatorListener
{
	final CodexWebViewClient page;
	final EventHub model;
	
	PreviousAnimationListener(CodexWebViewClient p, EventHub h)
	{
		page = p;
		model = h;
	}
	
	@Override
	public void onAnimationCancel(Animator animation) 
	{
		
	}

	@Override
	public void onAnimationEnd(Animator animation) 
	{
    	model.textChannel.publish(new Event<String>("",  EventCodes.PREVIOUS_ANIMATION_END));			
	}

	@Override
	public void onAnimationRepeat(Animator animation) 
	{
		
	}

	@Override
	public void onAnimationStart(Animator animation) 
	{
		
	}

}
