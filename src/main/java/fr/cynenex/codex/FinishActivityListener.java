/*
 * Dialog click listener that finishes the given CodexActivity when its button is pressed.
 */
package fr.cynenex.codex;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener{
final CodexActivity hostCodex;
FinishActivityListener(CodexActivity activity){
	this.hostCodex = activity;
}
@Override
public void onClick(DialogInterface arg0, int arg1) {
	hostCodex.finish();
}}
