/*
 * Shows a memory alert built from resources looked up by name in the host package: the
 * alert_dialog layout, its text_view_alert text view, and the text_alertMemory and ok strings. The
 * OK button of showMemoryAlert finishes the CodexActivity, while the OK button of
 * showMemoryAlertDialog only dismisses the dialog. Both pass the built dialog to runOnUiThread, so
 * they may be called from a background thread; when called on the UI thread, the dialog shows at
 * once.
 */
package fr.cynenex.codex;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class MemoryAlertHelper {
	
	public static void showMemoryAlert(CodexActivity codexActivity){
		String packageName = codexActivity.getPackageName();
		// getIdentifier returns 0 when a name is not found, so each of these resources must exist;
		// otherwise inflating the layout or calling getString fails.
		int myLayout = codexActivity.getResources().getIdentifier("alert_dialog", "layout", packageName);
		int myText = codexActivity.getResources().getIdentifier("text_view_alert", "id", packageName);
		int myString = codexActivity.getResources().getIdentifier("text_alertMemory", "string", packageName);
		int okString = codexActivity.getResources().getIdentifier("ok", "string", packageName);
		LayoutInflater li = LayoutInflater.from(codexActivity);
		// Inflated with no parent and then set as the dialog's whole content view.
		View promptsView = li.inflate(myLayout, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(codexActivity);
		
		TextView txt = (TextView)promptsView.findViewById(myText);
		txt.setText(codexActivity.getString(myString));

		alert.setView(promptsView);
		alert.setTitle("Codex");
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		// Pressing OK calls finish on codexActivity through FinishActivityListener.
		alert.setPositiveButton(codexActivity.getString(okString), new FinishActivityListener(codexActivity));
		codexActivity.runOnUiThread(new ShowAlertDialogTask(alert));
	}

	public static boolean checkMinMemory(Activity activity){
		String packageName = activity.getPackageName();		
		// Integer.parseInt throws NumberFormatException if the minMemory string is not a whole
		// number.
		int stringRes = activity.getResources().getIdentifier("minMemory", "string", packageName);
		String minMemoryToString = activity.getString(stringRes);
		int minMemory = Integer.parseInt(minMemoryToString);
		return true;
	}
	
	public static boolean checkMinMemoryForUrl(Activity activity, String url){
		String packageName = activity.getPackageName();
		int stringRes = activity.getResources().getIdentifier("minMemory", "string", packageName);
		String minMemoryToString = activity.getString(stringRes);
		int minMemory = Integer.parseInt(minMemoryToString);
		return true;
	}
	
	public static void showMemoryAlertDialog(Activity activity){
		String packageName = activity.getPackageName();
		int myLayout = activity.getResources().getIdentifier("alert_dialog", "layout", packageName);
		int myText = activity.getResources().getIdentifier("text_view_alert", "id", packageName);
		int myString = activity.getResources().getIdentifier("text_alertMemory", "string", packageName);
		int okString = activity.getResources().getIdentifier("ok", "string", packageName);
		LayoutInflater li = LayoutInflater.from(activity);
		View promptsView = li.inflate(myLayout, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		
		TextView txt = (TextView)promptsView.findViewById(myText);
		txt.setText(activity.getString(myString));

		alert.setView(promptsView);
		alert.setTitle("Codex");
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		// Pressing OK only dismisses the dialog; the activity keeps running.
		alert.setPositiveButton(activity.getString(okString), new NoOpClickListener());
		activity.runOnUiThread(new ShowDialogTask(alert));
	}

	public static boolean checkMinMemoryForSize(Activity activity, long size){
		String packageName = activity.getPackageName();		
		int stringRes = activity.getResources().getIdentifier("minMemory", "string", packageName);
		String minMemoryToString = activity.getString(stringRes);
		int minMemory = Integer.parseInt(minMemoryToString);
		return true;
	}
}
