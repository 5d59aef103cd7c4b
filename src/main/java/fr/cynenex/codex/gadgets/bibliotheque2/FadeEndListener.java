package fr.cynenex.codex.gadgets.bibliotheque2;

import android.view.animation.Animation;

import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

class FadeEndListener implements Animation.AnimationListener {
    final BibliothequeWebViewClient this_client;



	    FadeEndListener(BibliothequeWebViewClient paramBibliothequeWebViewClient) 
	    {
	     
	      this.this_client = paramBibliothequeWebViewClient;
	    }

	    @Override
	    public void onAnimationEnd(Animation paramAnimation) {
	      EventHub l_eventHub = EventHub.getInstance();
	      // The value is "" rather than null because BibliothequeGadget.update ignores events
	      // without a String value.
	      l_eventHub.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_69));
	    }

	   
	    @Override
	    public void onAnimationRepeat(Animation paramAnimation)
	    {
	    }

	    /**
	     * Sent when an animation starts playing.
	     * This method is called on the UI thread.
	     * 
	     * @param paramAnimation The animation that started.
	     */
		@Override
		public void onAnimationStart(Animation paramAnimation) {
			
		}
	    
	  }
