/*
 * Static Android helpers. They give density scale factors from the display's density bucket,
 * convert pixels to dp, return a fixed app data root and delete single files. readContent reads a
 * text file either from the app assets or from the file system. It leaves the bytes it read in the
 * shared static outputBuffer, which resetBuffer empties.
 */
package fr.cynenex.codex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CodexUtils {
	/**
	 * Holds the bytes from the most recent readContent call; each call replaces it, and all
	 * callers share it.
	 */
	public static ByteArrayOutputStream outputBuffer;
	
	public static float getDensityScale(Activity hostActivity){
		float aHeight;
		DisplayMetrics metrics = new DisplayMetrics();
		hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Maps the density bucket to a scale. TV is 213/160 = 1.33125, and buckets that are not
		// listed, such as 280 dpi, give 1.
		switch(metrics.densityDpi){
			case DisplayMetrics.DENSITY_LOW:
				aHeight = 0.75f;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				aHeight = 1.5f;
				break;
			case DisplayMetrics.DENSITY_TV:
				aHeight = (float)DisplayMetrics.DENSITY_TV / DisplayMetrics.DENSITY_DEFAULT;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				aHeight = 2.f;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				aHeight = 3.f;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				aHeight = 4.f;
				break;
			default:
				aHeight = 1.f;
				break;
		}
		return aHeight;
	}


	
	public static void deleteFile(File file) {
	    // Only regular files are removed; directories and missing paths are ignored, and the
	    // result of delete is discarded.
	    if (file.isFile()) {
	        file.delete();
	    }
	}
	
	@SuppressLint("SdCardPath")
	public static String getDataDirectory() {
		return "/data/data/";
	}
	
	public static String readContent(Activity activity, String filePath) throws IOException{
		String value;
		// The assets string resource set to "true" makes this read from the bundled assets; any
		// other value reads from the file system.
		if(activity.getString(StringRes.assets).compareTo("true") == 0){ //Application ressource
			if (filePath.contains("file:///android_asset/")){
				String[] array = filePath.split("file:///android_asset/");
				if (array.length != 0){
					filePath = array[array.length-1];
				}
			}
			InputStream is = activity.getAssets().open(filePath);
			outputBuffer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				outputBuffer.write(buffer, 0, count);
			}
			outputBuffer.close();
			is.close();
			// toString decodes the bytes with the platform default charset.
			value = outputBuffer.toString();
		}else{
			if (filePath.contains("file://")){
				String[] array = filePath.split("file://");
				if (array.length != 0){
					filePath = array[array.length-1];
				}
			}
			outputBuffer = new ByteArrayOutputStream();
			File f = new File(filePath);
			FileInputStream is = new FileInputStream(f);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				outputBuffer.write(buffer, 0, count);
			}
			outputBuffer.close();
			is.close();
			value = outputBuffer.toString();
		}
		return value;
	}
	
	public static void resetBuffer(){
		if (outputBuffer != null){
			outputBuffer.reset();
		}
	}
	
	public static float pxToDp(Activity activity, float px){
		Resources r = activity.getResources();
		// Density is densityDpi divided by 160; at 480 dpi it is 3, so 300 px gives 100 dp.
		float density = (float)r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		return px / density;
	}
	
	public static float getInverseDensityScale(Activity hostActivity){
		float aHeight;
		DisplayMetrics metrics = new DisplayMetrics();
		hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Low density and any bucket not listed return 1.
		switch(metrics.densityDpi){
			case DisplayMetrics.DENSITY_HIGH:
				aHeight = 0.666f;
				break;
			case DisplayMetrics.DENSITY_TV:
				aHeight = 0.666f;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				aHeight = 0.444f;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				aHeight = 0.333f;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				aHeight = 0.222f;
				break;
			default:
				aHeight = 1.f;
				break;
		}
		return aHeight;
	}
	
}
