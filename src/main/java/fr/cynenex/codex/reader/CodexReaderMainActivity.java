/*
 * Host activity of the reader, which registers itself in SessionState and builds the reader
 * overlay and controller once. setupContent runs first: it picks the home layout by orientation,
 * sets billing and the progress indicator going, and then calls initReader, which creates
 * ReaderOverlay and a ReaderController stored in callbacks. On rotation it either reloads the
 * light home layout and publishes a view state, or hands rotation to the stream tracker, library
 * or kiosk screen. It also routes purchase results to the controller by product id and releases
 * billing and the database when destroyed.
 */
package fr.cynenex.codex.reader;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import fr.cynenex.codex.R;
import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.ProgressIndicator;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.autoturn.AutoPageTurner;
import fr.cynenex.codex.billing.InAppBillingHelper;
import fr.cynenex.codex.catalog.KioskScreen;
import fr.cynenex.codex.catalog.LibraryScreen;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;

import org.json.JSONException;
import org.json.JSONObject;

public class CodexReaderMainActivity extends CodexActivity {

	/**
	 * Created once in initReader; onScreenChanged and onConfigurationChanged call it without a
	 * null check, so initReader must have run first.
	 */
	private ReaderOverlay readerHelper = null;
	/**
	 * Set only after the overlay and controller exist; onConfigurationChanged returns early until
	 * then.
	 */
	private boolean readerReady = false;
	/**
	 * Holds the active contextual mode so its menu is replaced only once per mode.
	 */
	private ActionMode actionMode = null;
	private int isHomeAnimation;
	/**
	 * mScale, mSize and isHomeAnimation are copied into SessionState on init and on each rotation;
	 * mSize is refreshed from getWidthPercent before each copy.
	 */
	private int mScale;
	private int mSize;

	/**
	 * =====================================================================
	 * Initialize UI
	 * =====================================================================
	 */
	private void initReader() { // first time load
		SessionState state=SessionState.getInstance();

		// Pushes the activity's current values into the shared state before the overlay is built.
		state.setProgressValue(isHomeAnimation);
		state.setScale(mScale);
		state.setQueueDepth(mSize);
		state.setSelectedIndex(orientation);

		if (readerHelper == null) {
			readerHelper = new ReaderOverlay(
					this);
			callbacks = new ReaderController(this,
					readerHelper);

			readerReady = true;
		}
		state.setQueueDepth(mSize);
		readerHelper.setGadgetsMode(orientation);
	}

	@Override
	public void setupContent(Bundle savedInstanceState) {

		SessionState state = SessionState.getInstance();
		// Set before anything else because fadeInScreen and other code in this document reach the
		// activity through SessionState.hostActivity.
		state.hostActivity = this;

		// Hardware acceleration is requested only from API level 16 upward.
		if (Build.VERSION.SDK_INT > 15) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		}

		// Lifts all StrictMode thread checks for this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		String m_androidId = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// Stores the device id under "uuid" in the same "MyPrefsFile" preferences from which
		// PublicationDownloader reads collectionId; commit writes synchronously.
		getSharedPreferences("MyPrefsFile", 0).edit().putString("uuid", m_androidId).commit();

		Runtime.getRuntime().maxMemory();

		handler = new ReaderHandler();

		// init in-app purchase helper
		InAppBillingHelper.getInstance().setUp();

		// Only landscape and portrait are handled; any other orientation value leaves the
		// orientation field and the content view unchanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			orientation = SessionState.landscapeIndex;
			state.selectedIndex = SessionState.landscapeIndex;
			setContentView(R.layout.accueil_land);

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			orientation = SessionState.portraitIndex;
			state.selectedIndex = SessionState.portraitIndex;
			setContentView(R.layout.accueil_portrait);

		}
		// The label is the package name, which PublicationDownloader uses as a path segment under
		// the data directory.
		state.setLabel(getPackageName());

		// Setting fullscreen before initReader makes later rotations take the layout-reload
		// branch.
		fullscreen = true;
		initReader();

		// Install new ProgressIndicatorHelper
		ProgressIndicator helper = new ProgressIndicator(this);
		state.setProgressHelper(helper);
		// The progress indicator observes the view channel, so the view events published on
		// rotation reach it.
		EventHub.getInstance().viewChannel.addObserver(helper);

		handler.sendEmptyMessage(0);
		// When the test_all_app string resource is "true", an AutoPageTurner runs on its own
		// background thread.
		if (this.getString(R.string.test_all_app).compareTo("true") == 0) {
			AutoPageTurner run = new AutoPageTurner();
			Thread thread = new Thread(run);
			thread.start();
		}

		handler.sendEmptyMessage(5);
	}

	@Override
	/**
	 * App specific initializations here
	 */
	public void initComponents() {
		// Touching both singletons here creates them early, before any rotation forwards onRotate
		// to them.
		LibraryScreen.getInstance();
		KioskScreen.getInstance();
	}

	@Override
	/**
	 * Called on screen size event
	 */
	public void onScreenChanged(int currOrientation) {
		// The layout is chosen from the current resource configuration, not from the
		// currOrientation argument.
		if (fullscreen == true) {

			if (readerHelper.hasLibraryView()) {
				readerHelper.removeViews();
			}

			mSize = getWidthPercent();
			SessionState state = SessionState.getInstance();
			/**
			 * Persists...
			 */
			state.progressValue = isHomeAnimation;
			state.scale = mScale;
			state.queueDepth = mSize;

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				state.selectedIndex = SessionState.landscapeIndex;
				setContentView(R.layout.accueil_light_land);

				if (state.hostActivity.getString(
						R.string.animationBetweenView).compareTo("true") == 0) {
					RelativeLayout layout = (RelativeLayout) state
							.hostActivity.findViewById(R.id.ecranAccueil);
					// Starts at the same alpha that fadeInScreen animates from, so the screen does
					// not flash fully opaque before fading in.
					layout.setAlpha(0.2f);
					fadeInScreen();
				}

				// Landscape publishes STATE_HOME, while portrait below publishes STATE_LIBRARY.
				EventHub.getInstance().viewChannel
						.publish(new Event<>("",
								ReaderOverlay.STATE_HOME));
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				state.selectedIndex = SessionState.portraitIndex;
				setContentView(R.layout.accueil_light_port);

				if (state.hostActivity.getString(
						R.string.animationBetweenView).compareTo("true") == 0) {
					RelativeLayout layout = (RelativeLayout) state
							.hostActivity.findViewById(R.id.ecranAccueil);
					layout.setAlpha(0.2f);
					fadeInScreen();
				}

				EventHub.getInstance()
						.viewChannel
						.publish(new Event<>(
								"",
								ReaderOverlay.STATE_LIBRARY));
			} // if
		} else {
			// Priority order: ready first, then initialized, then loaded; if none is true,
			// rotation does nothing here.
			if (ready == true) {
				SessionState.getInstance().streamTracker
						.onRotate();
			} else if (initialized == true) {
				LibraryScreen.getInstance()
						.onRotate();
			} else if (loaded == true) {
				KioskScreen.getInstance()
						.onRotate();
			}
		} // if
	}

	/**
	 * Fade in screen
	 */
	public void fadeInScreen() {
		// Checks the animation flag itself, so it is a no-op when callers skip the check; animates
		// alpha from 0.2 to 1.0 over 1000 ms.
		if (SessionState.getInstance().hostActivity
				.getString(R.string.animationBetweenView).compareTo("true") == 0) {
			ObjectAnimator anim = ObjectAnimator.ofFloat(
					(RelativeLayout) SessionState.getInstance().hostActivity
							.findViewById(R.id.ecranAccueil), "alpha", 0.2f,
					1.0f);
			anim.setDuration(1000);
			// Starting through runOnUiThread allows this to be called from any thread.
			SessionState.getInstance().hostActivity
					.runOnUiThread(new AnimatorStarter(this, anim));
		}
	}

	@Override
	/**
	 * Called when the contextual toolbar has been closed.
	 */
	public void onActionModeFinished(ActionMode mode) {
		// Clearing it lets the next started mode get the custom context menu.
		actionMode = null;
		super.onActionModeFinished(mode);
	}

	@Override
	/**
	 * Called when a contextual toolbar is started; installs the context menu.
	 */
	public void onActionModeStarted(ActionMode mode) {

		// A mode started while another is still active keeps its own menu.
		if (actionMode == null) {
			actionMode = mode;

			Menu rm = actionMode.getMenu();
			rm.clear();
			MenuInflater inflater = actionMode.getMenuInflater();
			inflater.inflate(R.menu.context_menu, rm);
			int count = rm.size();
			for (int i = 0; i < count; i++) {
				rm.getItem(i).setOnMenuItemClickListener(
						new MenuClickListener(this));
			} // for
		} // if
		super.onActionModeStarted(mode);
	}

	/*
	 * In-app purchase result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an Intent are ignored entirely.
		if (data == null)
			return;

		// Only request code 10001 is handled; other request codes fall through silently.
		if (requestCode == 10001) {

			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			// 7: item already owned
			if (responseCode == 7) {

				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");

					Publication pa = DaoManager.getInstance().getPublicationDao()
							.getByGooglePlayId(sku);
					// An unknown product id yields no publication and nothing happens; malformed
					// purchase JSON is only logged.
					if(pa != null){
						callbacks.addTrack(pa.getPublicationId());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (resultCode == android.app.Activity.RESULT_OK) { //
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					Log.d("inApp", "sku: " + sku);

					Publication pa = DaoManager.getInstance().getPublicationDao()
							.getByGooglePlayId(sku);
					if(pa != null){
						callbacks.selectFile(pa.getPublicationId());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.d("InApp", "Achat resultCode:" + resultCode);
			}

		}

	}

	@Override
	/**
	 * Called on configuration change: reloads the home layout for the new
	 * orientation
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		// Unlike onScreenChanged, this also updates the orientation field and reads the
		// orientation from newConfig.
		super.onConfigurationChanged(newConfig);

		mSize = getWidthPercent();
		SessionState state = SessionState.getInstance();
		/**
		 * Persists...
		 */
		state.progressValue = isHomeAnimation;
		state.scale = mScale;
		state.queueDepth = mSize;
		if (readerReady == false)
			return; // not initialized yet

		if (fullscreen == true) {

			if (readerHelper.hasLibraryView()) {
				readerHelper.removeViews();
			}
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

				orientation = SessionState.landscapeIndex;
				state.selectedIndex = SessionState.landscapeIndex;
				setContentView(R.layout.accueil_light_land);

				if (state.hostActivity.getString(
						R.string.animationBetweenView).compareTo("true") == 0) {
					RelativeLayout layout = (RelativeLayout) state
							.hostActivity.findViewById(R.id.ecranAccueil);
					layout.setAlpha(0.2f);
					fadeInScreen();
				}

				EventHub.getInstance().viewChannel
						.publish(new Event<>("",
								ReaderOverlay.STATE_HOME));
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				orientation = SessionState.portraitIndex;
				state.selectedIndex = SessionState.portraitIndex;
				setContentView(R.layout.accueil_light_port);

				if (state.hostActivity.getString(
						R.string.animationBetweenView).compareTo("true") == 0) {
					RelativeLayout layout = (RelativeLayout) state
							.hostActivity.findViewById(R.id.ecranAccueil);
					layout.setAlpha(0.2f);
					fadeInScreen();
				}

				EventHub.getInstance()
						.viewChannel
						.publish(new Event<>("",
								ReaderOverlay.STATE_LIBRARY));
			} // if

		} else {// fullscreen

			if (ready == true) {
				SessionState.getInstance().streamTracker
						.onRotate();
			} else if (initialized == true) {
				LibraryScreen.getInstance()
						.onRotate();
			} else if (loaded == true) {
				KioskScreen.getInstance().onRotate();
			}
		} // if

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Billing is unbound and disposed only if its setup had started.
		if (InAppBillingHelper.getInstance().isSetupStarted()) {
			InAppBillingHelper.getInstance().unbind();
			InAppBillingHelper.getInstance().dispose();
		}

		if (callbacks != null) {
			callbacks.previous();
		}
		if(DaoManager.getInstance() != null){
			if(DaoManager.getInstance().getDatabaseHelper() != null){ 
				// The database helper is closed only while open, and the manager is released only
				// after that close.
				if (DaoManager.getInstance().getDatabaseHelper().isOpen()){
				DaoManager.getInstance().getDatabaseHelper().close();
				DaoManager.getInstance().release();
				}
			}
		} 
	}
}
