/*
 * Switches the reader to the reading frame: hides the center page, page container and fixed
 * layout, shows frameLecture with the two side zones above it, shows the cover image when
 * selectedIndex equals SessionState.landscapeIndex, aligns the bookmark views, hides the
 * navigation bar and shows the touch layer.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.view.View;
import android.widget.ImageView;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.signet.ImageSignetsFlipperGadget;

class ShowPageViewsRunnable implements Runnable {
	final LectureController owner;

	ShowPageViewsRunnable(LectureController owner) {
		this.owner = owner;
	}

	public void run() {
		SessionState sessionInstance = SessionState.getInstance(); 
	 	owner.centerPage.setVisibility(View.INVISIBLE);
	 	owner.frameLecture.setVisibility(View.VISIBLE);
	 	// Each bringToFront lifts a view to the top of its parent, so the zones brought after
	 	// frameLecture stay above it where they share a parent.
	 	owner.frameLecture.bringToFront();
	 	owner.zoneLeftView.bringToFront();
	 	owner.zoneRightView.bringToFront();
	 	owner.pageContainer.setVisibility(View.INVISIBLE);
	 	owner.fixedLayoutEvent.setVisibility(View.INVISIBLE);
	 	owner.getCenterPage().setVisibility(View.INVISIBLE);
	 	owner.getFrameLecture().setVisibility(View.VISIBLE);
	 	owner.getPageContainer().setVisibility(View.INVISIBLE);
	 	owner.getFixedLayout().setVisibility(View.INVISIBLE);
	 ///GESTION Boutton page de couvertur	
     if (SessionState.landscapeIndex == sessionInstance.selectedIndex) {
     	sessionInstance.streamTracker.getPanel().getCoverImage().setVisibility(View.VISIBLE);
    	} 
	 	
	 		
		GadgetManager2 pGadgetHolder= sessionInstance.streamTracker.getPanel();
		ImageView leftFlipperLeftView = pGadgetHolder.getLeftInactiveBookmark();
		ImageView leftFlipperRightView =  pGadgetHolder.getRightBookmarkIcon();
		ImageSignetsFlipperGadget image = pGadgetHolder.getBookmarkTable();
		
		
		
        // Same y as LoadPageLayoutRunnable gives, 50 divided by the inverse density scale, but no
        // x is set and visibility is left as it is.
        leftFlipperLeftView.setY(50/CodexUtils.getInverseDensityScale(sessionInstance.hostActivity));
       
        image.getLeftFlipper().setY(50/CodexUtils.getInverseDensityScale(sessionInstance.hostActivity));
        
        
        leftFlipperRightView.setY(50/CodexUtils.getInverseDensityScale(sessionInstance.hostActivity));
        
        image.getRightFlipper().setY(50/CodexUtils.getInverseDensityScale(sessionInstance.hostActivity));
       
    
	 	
	 	// The navigation bar may be absent, hence the null check.
	 	if (sessionInstance.streamTracker.getPanel().getNavigationBar()!=null) sessionInstance.streamTracker.getPanel().getNavigationBar().setVisibility(View.INVISIBLE);
		pGadgetHolder.getTouchEvent().setVisibility(View.VISIBLE);
	 

	}
}
