package fr.cynenex.codex.gadgets.webview;

import android.animation.Animator;

import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

/**
 * Posts event 69, which opens the library screen, when the fade-out ends. Android also calls
 * onAnimationEnd after a cancel.
 */
class BibliothequeAnimationListener implements Animator.AnimatorListener
{
	final CodexWebViewClient page;
	final EventHub model;
	
	BibliothequeAnimationListener(CodexWebViewClient p, EventHub h)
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
		model.textChannel.publish(new Event<String>("", EventCodes.ECRAN_BIBLIOTHEQUE));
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
