package fr.cynenex.codex.gadgets.bibliotheque2;

import android.view.animation.Animation;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

import java.net.URI;

class PublicationFadeListener implements Animation.AnimationListener {
		 final BibliothequeWebViewClient this_client;
		    final URI uri;

		    PublicationFadeListener(BibliothequeWebViewClient param, URI uri)
		    {
		     this_client= param;
		      this.uri = uri;
		    }

		    @Override
		    public void onAnimationEnd(Animation paramAnimation) {
		      // Set before the event is posted; the host only records it.
		      SessionState.getInstance().hostActivity.started = true;
		      // The fragment was checked non-empty before this listener was attached.
		      // BibliothequeGadget.update maps code 16 to openPublication.
		      EventHub.getInstance().textChannel.publish(new Event<>(this.uri.getFragment(), EventCodes.EVENT_CODE_16));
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
