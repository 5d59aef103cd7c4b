/*
 * UI-thread Runnable posted by SessionState.hideProgressOnUi: each run looks up progressBar1 in
 * hostActivity, brings it to the front and makes it invisible, doing nothing if the view is
 * absent.
 */
package fr.cynenex.codex;

import android.view.View;
import android.widget.ProgressBar;

class HideActivityProgressTask implements Runnable {
	

		final SessionState owner;
		
		HideActivityProgressTask(SessionState state) {
			owner = state;
		}

	    public void run() {  	    	
	    	ProgressBar progressBar = (ProgressBar) owner.hostActivity.findViewById(ViewIdRes.progressBar1);
	    	if(progressBar!=null) { 
	    		progressBar.bringToFront();
				progressBar.setVisibility(View.INVISIBLE);	
			} 
	    }
	};
