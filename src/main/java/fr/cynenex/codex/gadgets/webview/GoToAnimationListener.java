/*
 * Animator listener that, when its animation ends, publishes an Event on the hub's text channel
 * with an empty String value and code GOTO_ANIMATION_END. ChapterPage.update answers that event
 * with callbacks.upload. The cancel, repeat and start callbacks do nothing.
 */
package fr.cynenex.codex.gadgets.webview;

import android.animation.Animator;

import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

class GoToAnimationListener implements Animator.AnimatorListener
{
	final CodexWebViewClient page;
	final EventHub model;
	
	GoToAnimationListener(CodexWebViewClient p, EventHub h)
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
    	model.textChannel.publish(new Event<String>("",  EventCodes.GOTO_ANIMATION_END));			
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
