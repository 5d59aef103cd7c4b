/*
 * Runnable that shows a prepared AlertDialog.Builder; MemoryAlertHelper passes it to
 * runOnUiThread.
 */
package fr.cynenex.codex;

import android.app.AlertDialog;

class ShowAlertDialogTask implements Runnable{
final AlertDialog.Builder alert;
ShowAlertDialogTask(AlertDialog.Builder alert){
	this.alert = alert;
}
@Override
public void run() {
	this.alert.show();
}}
