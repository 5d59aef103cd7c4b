/*
 * Applies loading events to the reading screen on the handler's thread: EVENT_CODE_21 shows the
 * progress indicator, and EVENT_CODE_22 reveals the loaded content. The first reveal after entry
 * or reload also fades the screen in and marks the wait screen as shown. Every reveal makes the
 * reading layout and touch layer visible, hides progress and the wait background, and destroys the
 * Waitscreen.
 */
package fr.cynenex.codex.consultation;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.gadgets.lecture.loading.Waitscreen;

public class ConsultationHandler extends Handler{

	private ConsultationScreen screen;
	
	public ConsultationHandler(ConsultationScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void handleMessage(Message msg) {
		SessionState si = SessionState.getInstance();
		if (msg.what == EventCodes.EVENT_CODE_21) {
			si.showProgressOnUi();
		} else if (msg.what == EventCodes.EVENT_CODE_22) {
			
			if (screen.firstShow) {
				screen.fadeInView();
				screen.firstShow = false;
				screen.waitShown = true;
			}
			
			screen.getPanel().getLectureController().getActiveLayout().setVisibility(View.VISIBLE);
			screen.getPanel().getTouchEvent().setVisibility(View.VISIBLE);

			si.hideProgressOnUi();

			FrameLayout l = (FrameLayout) si.hostActivity.findViewById(ViewIdRes.frameLayoutBackgroundWait);

			// The wait background may be missing from the current layout, hence the null check.
			if (l != null) {
				l.setVisibility(View.INVISIBLE);
			}

			// The content is shown: the page is no longer loading, and the tap zones turn pages again.
			screen.getPanel().getLectureController().getPageState().setBusy(false);
			Waitscreen.getInstance().destroy();

		}
	}
}
