/*
 * UI-thread Runnable posted by popProgress when the count reaches zero; it hides progressHelper's
 * bar unless progressHelper is null.
 */
package fr.cynenex.codex;

import android.view.View;

class HideProgressTask implements Runnable {
	

		final SessionState owner;
		
		HideProgressTask(SessionState state) {
			owner = state;
		}

	    public void run() {  	    	
	    	if(owner.progressHelper!=null) { 
	    		owner.progressHelper.getProgressBar().setVisibility(View.INVISIBLE);	
			} 
	    }
	};
