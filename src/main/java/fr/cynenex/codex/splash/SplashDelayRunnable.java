/*
 * Sleeps for a configured delay off the UI thread, then posts OpenHomeRunnable to the UI thread.
 */
package fr.cynenex.codex.splash;

import android.app.Activity;

import fr.cynenex.codex.StringRes;

/**
 * Place un délai avant l'affichage de l'écran d'accueil
 */
public class SplashDelayRunnable implements Runnable {

	private Activity activity;
	private int delaiDemarrage;

	public SplashDelayRunnable(Activity activity) {
		this.activity = activity;
		// The delay in milliseconds comes from a string resource; a non-numeric value makes
		// parseInt throw NumberFormatException here.
		this.delaiDemarrage = Integer.parseInt(activity.getString(StringRes.timerSplashScreen));
	}

	@Override
	public void run() {
		try {
			Thread.currentThread();
			Thread.sleep(delaiDemarrage);
		} catch (InterruptedException e) {
			// An interruption only ends the wait early; the home step is still posted.
			e.printStackTrace();
		}
		this.activity.runOnUiThread(new OpenHomeRunnable(this));
	}
}
