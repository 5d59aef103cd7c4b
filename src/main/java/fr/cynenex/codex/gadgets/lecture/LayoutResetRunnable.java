/*
 * Switches the reader to the fixed-layout display. It detaches both fixed page images from any
 * parent and hides the center and dynamic views. It then shows the fixed layout and recomputes
 * PageState.visibleRect for the selected orientation. Finally it resets the landscape pinch
 * transform and updates the navigation bar progress. It changes views, so it must run on the UI
 * thread.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.view.View;
import android.view.ViewGroup;

import fr.cynenex.codex.PageState;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.CustomFrameLayoutLeft;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.CustomFrameLayoutRight;

class LayoutResetRunnable implements Runnable{
    final LectureController reader;

    LayoutResetRunnable(LectureController reader) {
        this.reader = reader;
    }

    @Override
    public void run() {

        SessionState session = SessionState.getInstance();

        CustomFrameLayoutRight frameRight = SessionState.getInstance().streamTracker.getPanel().getRightFrame();
        CustomFrameLayoutLeft frameLeft = SessionState.getInstance().streamTracker.getPanel().getLeftFrame();

        // Either image may sit in either frame, so both are removed from both.
        frameLeft.removeView(reader.rightFixedImage);
        frameLeft.removeView(reader.leftFixedImage);

        frameRight.removeView(reader.rightFixedImage);
        frameRight.removeView(reader.leftFixedImage);

        // A view that still has a parent cannot be added to another ViewGroup (addView throws
        // IllegalStateException), so any remaining parent is cleared as well.
        ViewGroup vgLeft = (ViewGroup) reader.leftFixedImage.getParent();
        if (vgLeft != null) {
            vgLeft.removeView(reader.leftFixedImage);
        }

        ViewGroup vgRight = (ViewGroup) reader.rightFixedImage.getParent();
        if (vgRight != null) {
            vgRight.removeView(reader.rightFixedImage);
        }

        SessionState.getInstance().streamTracker.getPanel().getFrameEventCenterLayout().setVisibility(View.INVISIBLE);
        reader.centerPage.setVisibility(View.INVISIBLE);
        reader.frameLecture.setVisibility(View.INVISIBLE);

        SessionState.getInstance().streamTracker.getPanel().getFixedLayout().setVisibility(View.VISIBLE);
        reader.fixedLayoutEvent.setVisibility(View.VISIBLE);
        // The cover image is hidden only in landscape.
        if (session.selectedIndex == SessionState.landscapeIndex) {
            SessionState.getInstance().streamTracker.getPanel().getCoverImage().setVisibility(View.INVISIBLE);
        }

        if (session.selectedIndex == SessionState.portraitIndex){
            // Two pages side by side: portraitWidth 600 and barHeight 20 give a page width of 530 and a
            // rect 1060 wide.
            float width = PageState.portraitWidth - PageState.barHeight - 50.0F;
            float height = PageState.landscapeWidth - PageState.barHeight;
            PageState.visibleRect.set(0, 0, width * 2, height);

        } else if (session.selectedIndex == SessionState.landscapeIndex){
            float screenWidth = PageState.landscapeWidth;
            float screenHeight = PageState.portraitWidth - PageState.barHeight;
            // screenWidth equals landscapeWidth, so this inset is always 0 and the rect starts at the
            // left edge.
            float viewWidth = (PageState.landscapeWidth - screenWidth) / 2;
            PageState.visibleRect.set(viewWidth, 0, screenWidth + viewWidth, screenHeight);

            // The pinch transform is reset to scale 1 with zero offsets only in landscape;
            // portrait keeps its current transform.
            reader.fixedLayoutEvent.getPinchEvent().applyTransform(1f, 0, 0, 0, 0, true);
        }

        // Progress is sent only when a navigation bar exists, as the current page index plus one,
        // so index 4 shows as 5.
        if( SessionState.getInstance().streamTracker.getPanel().getNavigationBar() != null){
            SessionState.getInstance().streamTracker.getPanel().getNavigationBar().setProgressNavigationBar(reader.currentPage+1);
        }
    }
}
