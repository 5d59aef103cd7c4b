/*
 * Opens a publication for reading and keeps the reading screen in step with rotation and loading
 * events. enter inflates the layout for the orientation and registers a ProgressIndicator on the
 * view channel and this object on the text channel. It then loads the publication into
 * SessionState and fetches or creates its reading position. Last, setUpPanel builds and wires the
 * GadgetManager2 and sets its page layout. Loading events reach the ConsultationHandler through
 * update. reload swaps the book on the existing panel and onRotate rebuilds it, so both need enter
 * first.
 */
package fr.cynenex.codex.consultation;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.LayoutRes;
import fr.cynenex.codex.ProgressIndicator;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.tools.ToolsGadget;
import fr.cynenex.codex.model.Consultation;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.codex.model.ReadingPosition;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class ConsultationScreen implements Observer {

	private GadgetManager2 panel;
	private boolean pending = false;
	private boolean started = false;
	/**
	 * True until the handler's first reveal fades the view in; reload sets it back so the next
	 * book fades in as well.
	 */
	public boolean firstShow = true;
	/**
	 * Set on the first reveal or by onRotate; onRotate then hides the wait background instead of
	 * dimming the screen.
	 */
	public boolean waitShown = false;
	private int savedPosition;
	private String bookId;
	private boolean backNavigation;
	public Handler handler;

	public ConsultationScreen() {
		// The no-argument Handler constructor binds to the calling thread's Looper, so the screen
		// must be built on a thread that has one, such as the UI thread.
		handler = new ConsultationHandler(this);
	}

	/**
	 * The panel and its wiring are built only on the first call. The tools gadget is linked to the
	 * reading gadget and the title view, and the reading gadget sends its events to the tools
	 * gadget. Later calls reuse that panel and only reset queueDepth and the page index.
	 */
	private void setUpPanel() {
		CodexActivity h = SessionState.getInstance().hostActivity;
		SessionState si = SessionState.getInstance();

		si.queueDepth = savedPosition;
		if (this.panel == null) {

			this.panel = new GadgetManager2(h);

			panel.getLectureController().reloadContent();
			ToolsGadget toolsGadget = panel.getToolsController();
			toolsGadget.setReadingGadget(panel.getLectureController());
			toolsGadget.setHighlightGadget(panel.getTitleView());
			panel.getLectureController().setEventBus(toolsGadget);
		}
		si.queueDepth = savedPosition;
		// selectedIndex was set by enter from the current orientation.
		panel.setPage(si.selectedIndex);
	}

	/**
	 * Looks up the publication by id and sets SessionState.currentSource, which stays null when
	 * nothing matches; then nothing else is loaded or recorded. The path is the data directory,
	 * then si.label, then a folder picked by the evaluation flag, then the publication name. A
	 * non-evaluation book named Book1 opens <data dir><label>/achats/Book1/. si.label must already
	 * hold the package name, as enter sets it before this call.
	 */
	private void loadItem(String id) {
		SessionState si = SessionState.getInstance();
		Publication publication = DaoManager.getInstance().getPublicationDao().getByPublicationId(id);
		si.currentSource = publication;
		
		EpubBook rtn=null;
		
		if (publication != null) {
			if (publication.isEvaluation()) {
				// With key bytes, the decoded key goes to EpubBook; without them the book is
				// opened from the path alone.
				if (publication.getKeyBytes() != null) {
					rtn = new EpubBook(
							CodexUtils.getDataDirectory() + si.label + "/evaluation/" +
							publication.getPublicationName() + "/", Cipher.decodeKey(publication.getKeyBytes()));
				} else {
					rtn = new EpubBook(
							CodexUtils.getDataDirectory() + si.label + "/evaluation/" +
							publication.getPublicationName() + "/");
				}
				
			} else {
				if (publication.getKeyBytes() != null) {
					rtn = new EpubBook(
							CodexUtils.getDataDirectory() + si.label + "/achats/" +
							publication.getPublicationName() + "/", Cipher.decodeKey(publication.getKeyBytes()));
				} else {
					rtn = new EpubBook(
							CodexUtils.getDataDirectory() + si.label + "/achats/" +
							publication.getPublicationName() + "/");
				}

			}

			// Content and rendition load only when the container opens; either way the EpubBook is
			// stored as si.listener below.
			if (rtn.openContainer()) {
				rtn.load();
				rtn.loadRendition();
			}
			
			// For collection publications, the title path is built under achats whatever the
			// evaluation flag says.
			if (publication.getCollectionFlag().compareTo("true") == 0) {
				si.hostActivity.setCurrentTitle(
						CodexUtils.getDataDirectory() + si.label + "/achats/" + publication.getPublicationName()
						);
			}
			
			si.listener = rtn;
			
			// enregistre la consultation pour la liste des derniers consultés
			if (id.compareTo("epub_id_vide") != 0) {
				// An existing consultation row for this id is updated with the current date;
				// otherwise a new row is inserted. No row is written for the one fixed id excluded
				// above.
				Consultation consult = DaoManager.getInstance().getConsultationDao().getByPublicationId(id);
				
				if (consult!=null){
					consult.setPublicationId(id);
					consult.setLibraryType("dernierConsulter");
					consult.setConsulted(true);
					consult.setDate(new Date());
					DaoManager.getInstance().getConsultationDao().update(consult);
				}
				else{
					Consultation c=new Consultation();
					c.setPublicationId(id);
					c.setLibraryType("dernierConsulter");
					c.setConsulted(true);
					c.setDate(new Date());
					DaoManager.getInstance().getConsultationDao().insert(c);
				}
			}

			SessionState.getInstance().payload = Cipher.decodeKey(publication.getKeyBytes());

		}
	}

	/**
	 * Order matters: label is set before loadItem builds its paths. The reading position, items
	 * and annotations are in SessionState before setUpPanel builds the panel.
	 */
	public void enter(String id) {
		CodexActivity h = SessionState.getInstance().hostActivity;

		Runtime rt = Runtime.getRuntime();
	    long maxMemory = rt.maxMemory();
	    
		this.savedPosition = h.getWidthPercent();
		SessionState si = SessionState.getInstance();

		// With an orientation that is neither landscape nor portrait, no layout is set and
		// selectedIndex keeps its old value.
		if (h.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			h.setContentView(LayoutRes.consultation_land);
			si.selectedIndex = SessionState.landscapeIndex;
		} else if (h.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			h.setContentView(LayoutRes.consultation_portrait);
			si.selectedIndex = SessionState.portraitIndex;
		}
		
		// Dims the screen so the handler's later fade-in starts from 0.2.
		if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
			RelativeLayout l = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranConsultation);
			l.setAlpha(0.2f);
		}
		

		si.hostActivity = h;
		si.label = h.getPackageName();
		ProgressIndicator s = new ProgressIndicator(h);
		si.progressHelper = s;

		EventHub.getInstance().viewChannel.addObserver(s);
		// Registers this screen so update receives the text channel's loading events.
		EventHub.getInstance().textChannel.addObserver(this);

		this.bookId = id;

		si.currentUrl = id;

		this.loadItem(id);
		if (si.currentSource != null) {
			si.currentItem = DaoManager.getInstance().getReadingPositionDao().getByPublication(si.currentSource);

			// A first opening stores a new ReadingPosition for this publication. Items and
			// annotations are read only when a position already existed.
			if (si.currentItem == null) {
				si.currentItem = new ReadingPosition("", "", 0, 0, si.currentSource.getPublicationId(), 36);
				DaoManager.getInstance().getReadingPositionDao().insert(si.currentItem);
			} else {
				si.items = DaoManager.getInstance().getItemDao().getAllByPublication(si.currentSource);
				si.entries = DaoManager.getInstance().getAnnotationDao().getAllByPublication(si.currentSource);
			}
		}
		si.maxCount = 4;
		this.setUpPanel();

		// Set only once the panel is built.
		started = true;

	}

	public void setBackNavigation(boolean b) {
		this.backNavigation = b;
	}

	public GadgetManager2 getPanel() {
		return panel;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void setWaitShown(boolean b) {
		this.waitShown = b;
	}

	public boolean isStarted() {
		return this.started;
	}

	public void fadeInView() {

		if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
			RelativeLayout l2 = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranConsultation);

			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(l2, "alpha", 0.2f, 1f);
			fadeIn.setDuration(1000);

			SessionState.getInstance().hostActivity.runOnUiThread(new AnimationStarter(this, fadeIn));
		}
	}

	/**
	 * Needs the panel from enter. Ready views are detached, and the layout for the new orientation
	 * is inflated. The panel is then re-laid and reattached before the orientation is published.
	 */
	public void onRotate() {

		SessionState si = SessionState.getInstance();
		CodexActivity h = SessionState.getInstance().hostActivity;

		if (panel.isReady()) {
			panel.detachViews();
		}

		this.savedPosition = h.getWidthPercent();
		si.queueDepth = this.savedPosition;

		if (h.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			si.selectedIndex = SessionState.landscapeIndex;
			h.setContentView(LayoutRes.consultation_land);

			if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
				// Once content has been revealed, rotating hides the wait background. Before that,
				// the new layout is dimmed so the pending fade-in starts at 0.2, and waitShown is
				// set so later rotations take the first branch.
				if (this.waitShown) {
					FrameLayout l3 = (FrameLayout) si.hostActivity.findViewById(ViewIdRes.frameLayoutBackgroundWait);
					l3.setVisibility(View.INVISIBLE);
				} else {
					RelativeLayout l = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranConsultation);
					l.setAlpha(0.2f);
					waitShown = true;
				}
			}

			// reloadLayout runs before attachViews, so the views attach with the layout for the
			// new orientation.
			panel.reloadLayout(SessionState.landscapeIndex);
			panel.attachViews();

			EventHub.getInstance().viewChannel.publish(new Event<String>("", GadgetManager2.ORIENTATION_LANDSCAPE));
		} else if (h.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			si.selectedIndex = SessionState.portraitIndex;
			h.setContentView(LayoutRes.consultation_portrait);

			if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
				if (this.waitShown) {
					FrameLayout l3 = (FrameLayout) si.hostActivity.findViewById(ViewIdRes.frameLayoutBackgroundWait);
					l3.setVisibility(View.INVISIBLE);
				} else {
					RelativeLayout l = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranConsultation);
					l.setAlpha(0.2f);
					waitShown = true;
				}
			}

			panel.reloadLayout(SessionState.portraitIndex);
			panel.attachViews();

			EventHub.getInstance().viewChannel.publish(new Event<String>("", GadgetManager2.ORIENTATION_PORTRAIT));
		}
	}

	/**
	 * Swaps the book on the existing panel without re-inflating the layout. It dims the screen and
	 * sets firstShow so the next reveal fades in again. It then shows progress and calls
	 * si.reset() before loadItem and the position lookup fill SessionState again.
	 */
	public void reload(String id) {
		SessionState si = SessionState.getInstance();

		if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
			RelativeLayout l = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranConsultation);
			l.setAlpha(0.2f);
		}

		firstShow = true;

		si.showProgressOnUi();

		si.reset();
		this.bookId = id;
		si.currentUrl = this.bookId;

		this.loadItem(this.bookId);
		if (si.currentSource != null) {
			si.currentItem = DaoManager.getInstance().getReadingPositionDao().getByPublication(si.currentSource);

			if (si.currentItem == null) {
				si.currentItem = new ReadingPosition("", "", 0, 0, si.currentSource.getPublicationId(), 36);
				DaoManager.getInstance().getReadingPositionDao().insert(si.currentItem);
			} else {
				si.items = DaoManager.getInstance().getItemDao().getAllByPublication(si.currentSource);
				si.entries = DaoManager.getInstance().getAnnotationDao().getAllByPublication(si.currentSource);
			}
		}

		// Runs on the panel built by enter, once SessionState holds the new book.
		this.panel.openElement(this.bookId);

		this.panel.refreshNavigation();

	}

	/**
	 * Observers are called on the publisher's thread, so this only forwards code 21 and 22 events
	 * with a String value to the handler, which does the view work. Codes are compared through
	 * intValue because they are boxed numbers, where == would compare identities.
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
		if (arg1 instanceof Event) {
			if (((Event<?>) arg1).getValue() instanceof String) {
				Event<String> evt = (Event<String>) arg1;
				if (evt.getCode().intValue() == EventCodes.EVENT_CODE_21.intValue()) {
					handler.sendEmptyMessage(EventCodes.EVENT_CODE_21);
				} else if (evt.getCode().intValue() == EventCodes.EVENT_CODE_22.intValue()) {
					handler.sendEmptyMessage(EventCodes.EVENT_CODE_22);
				}
			}
		}
	}
}
