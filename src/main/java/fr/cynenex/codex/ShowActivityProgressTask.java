/*
 * UI-thread Runnable posted by SessionState.showProgressOnUi: each run looks up progressBar1 in
 * hostActivity, makes it visible and brings it to the front, doing nothing if the view is absent.
 */
package fr.cynenex.codex;

import android.view.View;
import android.widget.ProgressBar;

	class ShowActivityProgressTask implements Runnable {
		

		final SessionState owner;
		
		ShowActivityProgressTask(SessionState state) {
			owner = state;
		}

	    public void run() {  	    	
	    	ProgressBar progressBar = (ProgressBar) owner.hostActivity.findViewById(ViewIdRes.progressBar1); 
	    	if(progressBar!=null) { 
				progressBar.setVisibility(View.VISIBLE);
				progressBar.bringToFront();	
			} 
	    }
	};
