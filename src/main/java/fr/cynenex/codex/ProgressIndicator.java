/*
 * Observer that holds the activity's progressBar1 view. Construction and every update run the same
 * reset: SessionState.markBusy(false), a fresh lookup of the view, bringToFront and INVISIBLE.
 * SessionState uses the instance as progressHelper.
 */
package fr.cynenex.codex;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Observable;
import java.util.Observer;

public class ProgressIndicator implements Observer {
	
	private Activity activity;
	
	private ProgressBar progressBar;

	public ProgressIndicator(Activity activity){
		this.activity=activity;
		initProgressBar(); 		
	}
	

	private void initProgressBar() {
		SessionState.getInstance().markBusy(false);
		// The view must already exist in the activity's layout, because the result is used without
		// a null check.
		progressBar = (ProgressBar) activity.findViewById(ViewIdRes.progressBar1);
		progressBar.bringToFront();
		progressBar.setVisibility(View.INVISIBLE); 	
	}


	public ProgressBar getProgressBar() {
		return progressBar;
	}


	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}


	@Override
	public void update(Observable arg0, Object arg1) {
		
		initProgressBar(); 
		
	}

}
