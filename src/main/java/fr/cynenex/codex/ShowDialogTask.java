/*
 * Runnable that shows a prepared AlertDialog.Builder, passed to runOnUiThread by
 * showMemoryAlertDialog.
 */
package fr.cynenex.codex;

import android.app.AlertDialog;

class ShowDialogTask implements Runnable{
final AlertDialog.Builder alert;
ShowDialogTask(AlertDialog.Builder alert){
	this.alert = alert;
}
@Override
public void run() {
	this.alert.show();
}}
