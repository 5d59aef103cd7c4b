package fr.cynenex.codex.gadgets.webview;

import android.animation.Animator;

import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

/**
 * Posts NEXT_ANIMATION_END when the animation ends, which makes ChapterPage call
 * callbacks.sync() (library). Android also calls onAnimationEnd after a cancel.
 */
class NextAnimationListener implements Animator.AnimatorListener
{
	final CodexWebViewClient page;
	final EventHub model;
	
	NextAnimationListener(CodexWebViewClient p, EventHub h)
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
    	model.textChannel.publish(new Event<String>("",  EventCodes.NEXT_ANIMATION_END));			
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
