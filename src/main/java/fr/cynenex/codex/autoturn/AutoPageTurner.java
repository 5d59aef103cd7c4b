/*
 * Drives the reading screen unattended on a background thread. After a 6-second start delay it
 * requests landscape, then loops forever: it picks the first publication that is in the library
 * and not an evaluation, asks the UI to open it, turns pages, toggles panels and orientation, and
 * ends each round with a search notice. All UI work is posted to the host activity's UI thread as
 * small Runnables from this package, and those read bookId back from this object when they run. An
 * interrupt only prints a stack trace, so every sleep carries on into the loop.
 */
package fr.cynenex.codex.autoturn;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.consultation.ConsultationScreen;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.lecture.ChapterPager;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;

import java.util.List;
import java.util.Random;

public class AutoPageTurner implements Runnable {

    /**
     * Inclusive bounds for the number of page turns in one round; see the draw below.
     */
    private static int minTurns = 10;
    private static int maxTurns = 70;
    /**
     * Shared with OpenBookNotice, SearchTextNotice and RepeatSearchNotice, which read it on the UI
     * thread when they run, not when they are constructed. It is never reset, so a round that
     * finds no matching publication keeps the previous id.
     */
    String bookId;

    @Override
    public void run() {
        EventHub rdr = EventHub.getInstance();

        try {
            Thread.sleep(6000L);
        } catch (InterruptedException e) { e.printStackTrace(); }

        // 0 is the Android landscape orientation request.
        SessionState.getInstance().hostActivity.setRequestedOrientation(0);

        // Each failed check below restarts the round at once, with no delay.
        while (true) {

            if (!DaoManager.getInstance().getDatabaseHelper().isOpen())
                continue;
            List<Publication> publications = DaoManager.getInstance().getPublicationDao().getAll();
            if (publications == null)
                continue;

            // Only the first matching publication is taken.
            for (Publication pu: publications) {
                if (pu.isInLibrary() && !pu.isEvaluation()) {
                    bookId = pu.getPublicationId();
                    break;
                }
            }

            if (bookId == null)
                continue;
            // Confirms that the chosen id still resolves to a row before the open notice is
            // posted.
            if (DaoManager.getInstance().getPublicationDao().getByPublicationId(bookId) == null)
                continue;

            SessionState.getInstance().hostActivity.runOnUiThread(new OpenBookNotice(this, rdr));

            try {
                Thread.sleep(6000L);
            } catch (InterruptedException e) { e.printStackTrace(); }

            // If streamTracker is still null after the wait, page turning is skipped and a new
            // round starts.
            ConsultationScreen screen = SessionState.getInstance().streamTracker;
            if (screen == null)
                continue;

            Random r = new Random();
            // nextInt(70 - 10 + 1) returns 0 to 60, so numTurns is 10 to 70; a draw of 25 gives a
            // 35-turn round.
            int numTurns = r.nextInt(maxTurns - minTurns + 1) + minTurns;

            int orientation = 1;

            for (int i=0; i<numTurns; i++) {
                int o = ChapterPager.DIRECTION_NEXT;

                // (int)(Math.random() * 10) is 0 to 9, and modulo 2 maps five of those values to 0
                // and five to 1.
                o = (int)(Math.random() * 10) % 2;
                switch (o) {
                    case 0: o = ChapterPager.DIRECTION_PREVIOUS; break;
                    case 1: o = ChapterPager.DIRECTION_NEXT; break;
                }

                // the drawn direction is not used: pages always turn forward
                SessionState.getInstance().hostActivity.runOnUiThread(new TurnPageCommand(this, screen));

                // Runs after every third turn (i = 2, 5, 8 ...). nextInt(4) picks case 0 to 3,
                // which toggles the gallery, contents, HUD or notes.
                if ((i + 1) % 3 == 0) {

                    o = new Random().nextInt(4);
                    switch (o) {
                        case 0:
                            SessionState.getInstance().hostActivity.runOnUiThread(new ToggleGalleryCommand(this, rdr));
                            break;
                        case 1:
                            SessionState.getInstance().hostActivity.runOnUiThread(new ToggleContentsCommand(this, rdr));
                            break;
                        case 2:
                            SessionState.getInstance().hostActivity.runOnUiThread(new ToggleHudCommand(this, rdr));
                            break;
                        case 3:
                            SessionState.getInstance().hostActivity.runOnUiThread(new ToggleNotesCommand(this, rdr));
                            break;
                        case 4: SessionState.getInstance().hostActivity.runOnUiThread(new ShowBookmarksCommand(this, rdr));
                            break;
                    }
                }

                // Every fifth turn flips orientation. The local starts at 1, so turn 5 requests
                // portrait (1) and turn 10 requests landscape (0), alternating from there.
                if ((i + 1) % 5 == 0) {
                    if (orientation == 0) {
                        orientation = 1;
                        SessionState.getInstance().hostActivity.setRequestedOrientation(0); // landscape
                    } else {
                        orientation = 0;
                        SessionState.getInstance().hostActivity.setRequestedOrientation(1);
                    }
                }

                try {
                    // 800 ms between turns, so a 70-turn round sleeps at least 56 seconds.
                    Thread.sleep(800L);
                } catch (InterruptedException e) { e.printStackTrace(); }
            }

            // Uses the same fifty-fifty draw as the direction above, choosing between a search and
            // a repeated search on the current bookId.
            int rq = (int)(Math.random() * 10) % 2;
            switch (rq) {
                case 0: SessionState.getInstance().hostActivity.runOnUiThread(new SearchTextNotice(this, rdr));
                    break;
                case 1: SessionState.getInstance().hostActivity.runOnUiThread(new RepeatSearchNotice(this, rdr));
                    break;
            }

            try {
                // These two sleeps add up to 6.35 seconds between rounds.
                Thread.sleep(6000L);
            } catch (InterruptedException e) { e.printStackTrace(); }

            try {
                Thread.sleep(350L);
            } catch (InterruptedException e) { e.printStackTrace(); }
        }
    }
}
