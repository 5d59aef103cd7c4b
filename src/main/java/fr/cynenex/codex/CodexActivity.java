/*
 * Abstract base activity that prepares screen data before subclasses build their content. onCreate
 * logs two stored preferences and calls initComponents. Only if MemoryAlertHelper.checkMinMemory
 * passes does it record density and layout names, fill the static PageState geometry, register
 * this activity with DaoManager and finally call setupContent; otherwise it shows a memory alert
 * and skips all of that. onResume registers with DaoManager again. Back and Home keys move the
 * task to the background instead of finishing it, and the MediaPlayer callbacks do nothing.
 */
package fr.cynenex.codex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;

import fr.cynenex.codex.model.DaoManager;

public abstract class CodexActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	/**
	 * Read by SessionState.popProgress through hostActivity: while this stays false, pops
	 * decrement the progress count; once true, pops leave the count unchanged.
	 */
	public boolean ready = false;

	public String densityName = "non";
	public String layoutName = "non";
	public boolean  fullscreen=false;
	public boolean initialized=false;
	
	/**
	 * Kept up to date by onMultiWindowModeChanged.
	 */
	private boolean inMultiWindow = false; 
	
	public boolean loaded=false;
	public int retryCount;
	public boolean resumed = false;
	public boolean started = false;
	public boolean backPressed = false;
	public int orientation = Configuration.ORIENTATION_UNDEFINED;
	
	private String currentTitle;
	public int frameCount;
	public int queuePosition;
	public PlaybackController callbacks;
	public Handler handler;
	
	public boolean created = false;

	
	public abstract void setupContent(Bundle savedInstanceState);
	
	public boolean isReady() {
		return ready;
	}

	
	public abstract void initComponents(); 

	/**
	 * Maps metrics.densityDpi to a resource-style bucket name by exact match; any value without a
	 * case, such as 420, keeps the default "non". The result is logged, and onCreate stores it in
	 * densityName.
	 */
	public String getDensityName() {
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		String densityName="non";
		
		switch(metrics.densityDpi){
	    case DisplayMetrics.DENSITY_HIGH:
	        densityName = "hdpi";
	        break;
	    case DisplayMetrics.DENSITY_MEDIUM:
	        densityName = "mdpi";
	        break;
	    case DisplayMetrics.DENSITY_TV:
			densityName = "tvdpi";
			break;
	    case DisplayMetrics.DENSITY_LOW:
	            densityName = "ldpi";
	        break;
	    case DisplayMetrics.DENSITY_XHIGH:
	    		densityName = "xhdpi";
	        break;
	    case DisplayMetrics.DENSITY_XXHIGH:
			densityName = "xxhdpi";
			break;
	    case DisplayMetrics.DENSITY_XXXHIGH:
			densityName = "xxxhdpi";
			break;


	}
	
	Log.d("Ecran Density", densityName);
	return densityName;	
	
	}

	public abstract void onScreenChanged(int orientation); 
	
	public boolean isLoaded() {
		return loaded;
	}


	public boolean isFullscreen() {
		return fullscreen;
	}

	/**
	 * Tests the screenLayout size bits against small, then large, then xlarge; any other size,
	 * including normal, keeps the "xlarge" default.
	 */
	public String getLayoutName() {

		String  layoutName="xlarge";
		
		if((getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
			layoutName="small";
		}
			
		else
		if((getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			layoutName="large";
		}
		else	
		if((getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			layoutName="xlarge";
		}
			Log.d("Ecran ScreeLayout", layoutName);
		return layoutName;
		
	}
	public String getCurrentTitle() {
		return currentTitle;
	}

	/**
	 * Returns the screen width as a floored percentage of 1280 pixels: 1080 px gives 1080/1280*100
	 * = 84.375, floored to 84; 1920 px gives 150.
	 */
	public int getWidthPercent() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float controlWidth=1280;
		float widthScreen=metrics.widthPixels;
		float ratio=widthScreen/controlWidth;
		float scale=ratio*100;
		int scaleInt=(int)Math.floor(scale);
			
		return scaleInt;
	}

	public void setCurrentTitle(String title) {
		currentTitle = title;
	}

	public boolean isInitialized() {
		return initialized;
	}
	/**
	 * Fills PageState. landscapeWidth is the landscape width, portraitWidth the portrait width (the landscape
	 * height), and barHeight the height taken by system bars. Before Android O this is measured by
	 * requesting each orientation in turn.
	 */
	@SuppressWarnings("deprecation")
	public void measureScreen() {

		// These two hold the display height read in each orientation, not a bar height; barHeight
		// is derived from them below. In the Android O and later branch they stay 0.
		int navBarHeightPortrait = 0; 
		int navBarHeightLandscape = 0; 

		int w, h;

		// Before Android O, the other orientation is measured by forcing it with
		// setRequestedOrientation and reading the display size again.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O)
		{
			int initialOrientation=0;
			
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				// Saved before portrait is forced, so the starting orientation can be requested
				// again afterwards.
				initialOrientation		=computeOrientation();
				
				Display display = getWindowManager().getDefaultDisplay();
			    Point size = new Point();
			    display.getSize(size);
			    
			    w = size.x;
			    h = size.y;
			    
			    PageState.landscapeWidth=w;
			    navBarHeightLandscape=h;
			    
			    // Forces portrait, then re-reads the display to take the portrait width and
			    // height.
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			    
			    display = getWindowManager().getDefaultDisplay();
				Point size1 = new Point();
			    display.getSize(size1);
			    
				PageState.portraitWidth=size1.x;
				navBarHeightPortrait=size1.y;
			    
			}else
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			{
				initialOrientation		=computeOrientation();
				
				Display display = getWindowManager().getDefaultDisplay();
			    Point size = new Point();
			    display.getSize(size);
			    
			    w = size.x;
			    h = size.y;
			    
			    PageState.portraitWidth=w;
			    navBarHeightPortrait=h;
			    
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			    
			    display = getWindowManager().getDefaultDisplay();
				Point size1 = new Point();
			    display.getSize(size1);
			    
				PageState.landscapeWidth=size1.x;
				navBarHeightLandscape=size1.y;

			}
			
		    
		    
			// Takes the larger gap between portraitWidth and each measured height. Example:
			// portrait 1080x1920 and landscape 1920x1000 give max(1080-1920, 1080-1000) =
			// max(-840, 80) = 80.
			PageState.barHeight	=(int)Math.max(PageState.portraitWidth-navBarHeightPortrait,PageState.portraitWidth-navBarHeightLandscape);

			// Visible area as a landscape rectangle: the full landscape width by portraitWidth
			// minus barHeight, so 1920 by 1000 with the numbers above.
			PageState.visibleRect	=new RectF(0,0,PageState.landscapeWidth,PageState.portraitWidth-PageState.barHeight);
			
			// Requests the saved orientation, then hands control to the sensor; the later request
			// is the one left in effect.
			setRequestedOrientation(initialOrientation);
			
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						
			Log.d("lecture", ""+PageState.landscapeWidth+" | "+PageState.portraitWidth+" | "+PageState.barHeight);
			
		}
		else
		{
						
		    Display display = getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    // getRealSize includes the system bars. The sides are swapped by orientation so that
		    // landscapeWidth is always the landscape width.
		    display.getRealSize(size);
		    
		    Point size1 = new Point();
		    display.getSize(size1);
		    
		   
		    // If the orientation is neither landscape nor portrait, both PageState widths keep
		    // their earlier values.
		    if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				PageState.landscapeWidth		=size.x;
				PageState.portraitWidth		=size.y;
			}else
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			{
				PageState.landscapeWidth		=size.y;
				PageState.portraitWidth		=size.x;
			}

		    // Looks up the platform's navigation_bar_height dimension by name; getIdentifier
		    // returns 0 when it is absent.
		    int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		    if (resourceId > 0) {
		        PageState.barHeight	= getResources().getDimensionPixelSize(resourceId);
		    }
		    else
		    {
		    	// navBarHeightPortrait is never assigned in this branch, so this fallback sets
		    	// barHeight to 0.
		    	PageState.barHeight	= navBarHeightPortrait;
		    }

		    PageState.visibleRect	=new RectF(0,0,PageState.landscapeWidth,PageState.portraitWidth-PageState.barHeight);
			Log.d("lecture", ""+PageState.landscapeWidth+" | "+PageState.portraitWidth+" | "+PageState.barHeight);
		}
		
	}

	public void registerActivity() {
		DaoManager.getInstance().initialize(this);
	}
	@Override
	public void onCompletion(MediaPlayer arg0) {
		
	}

	/**
	 * Turns the current rotation into an ActivityInfo orientation constant that
	 * setRequestedOrientation accepts. The device counts as naturally portrait when height exceeds
	 * width at 0 or 180 degrees, or width exceeds height at 90 or 270. Example: rotation 90 with a
	 * 1920x1080 display counts as natural portrait and gives SCREEN_ORIENTATION_LANDSCAPE. The
	 * same rotation on a natural-landscape or square device gives SCREEN_ORIENTATION_PORTRAIT.
	 */
	private int computeOrientation()
	{
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    int orientation;
	    // if the device's natural orientation is portrait:
	    if ((rotation == Surface.ROTATION_0
	            || rotation == Surface.ROTATION_180) && height > width ||
	        (rotation == Surface.ROTATION_90
	            || rotation == Surface.ROTATION_270) && width > height) {
	        switch(rotation) {
	            case Surface.ROTATION_0:
	                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	                break;
	            case Surface.ROTATION_90:
	                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	                break;
	            case Surface.ROTATION_180:
	                orientation =
	                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	                break;
	            case Surface.ROTATION_270:
	                orientation =
	                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	                break;
	            default:
	                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;          
	                break;
	        }
	    }
	    // if the device's natural orientation is landscape or if the device
	    // is square:
	    else {
	        switch(rotation) {
	            case Surface.ROTATION_0:
	                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	                break;
	            case Surface.ROTATION_90:
	                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	                break;
	            case Surface.ROTATION_180:
	                orientation =
	                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	                break;
	            case Surface.ROTATION_270:
	                orientation =
	                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	                break;
	            default:
	                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;          
	                break;
	        }
	    }
	    return orientation;
	}
	
	/**
	 * initComponents runs before the memory check, so it runs even when the rest of setup is
	 * skipped; setupContent runs last, after PageState is filled and DaoManager has this activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logPreferences();
		
		initComponents();

			
		if(MemoryAlertHelper.checkMinMemory(this))
		{
			densityName = getDensityName();
			layoutName = getLayoutName();
			
			// When Build.MANUFACTURER is "chromium" in any case, measureScreen is skipped. The
			// current size is taken as is, x as landscapeWidth and y as portraitWidth, with a
			// fixed barHeight of 80, and the orientation field is set from computeOrientation.
			if(Build.MANUFACTURER.toLowerCase().compareTo("chromium")!=0)
			{
				measureScreen();
			}
			else
			{
				orientation		=computeOrientation();
				
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				
				PageState.landscapeWidth		=size.x;
				PageState.portraitWidth		=size.y;
						
				PageState.barHeight		=80;
				
				PageState.visibleRect	=new RectF(0,0,PageState.landscapeWidth,PageState.portraitWidth-PageState.barHeight);
				
			}
			

			registerActivity();
			
					
			setupContent(savedInstanceState);
	
		} else { 

			// On this path PageState is not filled, registerActivity is not called and
			// setupContent never runs.
			MemoryAlertHelper.showMemoryAlert(this);
		}

	}	
	
	
	
	/**
	 * Reads "Nom" and "Prenom" from the private "MyPrefsFile" preferences and only logs them;
	 * missing keys log as "null null".
	 */
	private void logPreferences() {

		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);

		String nom = settings.getString("Nom", null);
		String prenom = settings.getString("Prenom", null);

		Log.d("preference", nom + " " + prenom);

	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
		this.inMultiWindow = inMultiWindowMode;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}	

	
	@Override
 	public void onResume()
	{
		super.onResume();
		// Registers with DaoManager on every resume as well, so DaoManager is given this activity
		// again when it comes back to the foreground.
		registerActivity();
	}


	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Back and Home are consumed: backPressed is set and moveTaskToBack(true) sends the whole task
	 * to the background rather than finishing the activity. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			backPressed = true;
			moveTaskToBack(true);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPrepared(MediaPlayer arg0) {
		
	}
	/**
	 * Returning false reports the error as unhandled, so MediaPlayer then calls onCompletion,
	 * which is empty here.
	 */
	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		return false;
	}




}
