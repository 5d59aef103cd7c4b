/*
 * UI-thread Runnable posted by pushProgress on the first push; it shows progressHelper's bar
 * without a null check of its own.
 */
package fr.cynenex.codex;

import android.view.View;

	class ShowProgressTask implements Runnable {
		

		final SessionState owner;
		
		ShowProgressTask(SessionState state) {
			owner = state;
		}

	    public void run() {  	    	
	    	
	    	owner.progressHelper.getProgressBar().setVisibility(View.VISIBLE);
	    	 
	    }
	};
