/*
 * UI-thread work for a single-center page that reported ready: asks the page script for its total
 * width, shows the escaped title of the current source, then aligns and reveals the bookmark
 * views. It reaches the controller only through the bridge it is given.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.view.View;
import android.widget.ImageView;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.SpecialCharEscaper;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.signet.ImageSignetsFlipperGadget;

class LoadPageLayoutRunnable implements Runnable {

	final ReaderJsBridge holder;

		
	LoadPageLayoutRunnable(final ReaderJsBridge holder) {
		this.holder = holder;
		
	}

	public void run() {

		SessionState sessionInstance = SessionState.getInstance(); 			
		// loadUrl returns before the script runs, so nothing below waits for the width.
		holder.lectureView.getActiveLayout().loadUrl("javascript:Codex_getLargeurTotale()");
		GadgetManager2 pGadgetHolder= sessionInstance.streamTracker.getPanel();
		pGadgetHolder.getTitleView().setTitle(SpecialCharEscaper.escapeSpecialChars( sessionInstance.currentSource.getTitle()));
        
        ImageView leftFlipperLeftView = pGadgetHolder.getLeftInactiveBookmark();
		ImageView leftFlipperRightView =  pGadgetHolder.getRightBookmarkIcon();
		ImageSignetsFlipperGadget image = pGadgetHolder.getBookmarkTable();
		
        // The four bookmark views share one y of 50 divided by the inverse density scale; an
        // inverse scale of 2 puts each at 25.
        leftFlipperLeftView.setY(50/CodexUtils.getInverseDensityScale(sessionInstance.hostActivity));
        
        image.getLeftFlipper().setY(50/CodexUtils.getInverseDensityScale(sessionInstance.hostActivity));
        
        // Only the left inactive bookmark gets an x, matching the reading view.
        leftFlipperLeftView.setX(pGadgetHolder.getLecture().getX());
        leftFlipperRightView.setY(50/CodexUtils.getInverseDensityScale(sessionInstance.hostActivity));
        
        image.getRightFlipper().setY(50/CodexUtils.getInverseDensityScale(sessionInstance.hostActivity));
        
        ImageView leftBookmark = pGadgetHolder.getActiveLeftBookmark();
        ImageView rightBookmark = pGadgetHolder.getActiveRightBookmark();
        leftBookmark.setVisibility(View.VISIBLE);
        leftFlipperLeftView.setVisibility(View.VISIBLE);
        rightBookmark.setVisibility(View.VISIBLE);
	}
}
