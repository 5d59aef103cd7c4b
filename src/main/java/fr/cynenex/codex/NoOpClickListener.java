/*
 * Dialog click listener that does nothing, so pressing the button only dismisses the dialog.
 */
package fr.cynenex.codex;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener{
@Override
public void onClick(DialogInterface arg0, int arg1) {
	
}}
