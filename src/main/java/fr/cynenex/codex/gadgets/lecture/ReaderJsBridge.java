/*
 * Receives callbacks from the page scripts and turns each into state changes on the
 * LectureController, further script calls in the web views, or events on the EventHub channels.
 * Several handlers branch on the controller's layout mode. suppressRefresh is shared by the
 * chapter handlers and getOffsetWidth: any step that already refreshed the page sets it, so
 * getOffsetWidth's default refresh runs only when none did. annotationCount is filled by
 * appliquerAnnotation and counted down by annoterSelectionStartEnd to spot the last reapplied
 * highlight.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.util.Log;
import android.webkit.JavascriptInterface;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.epub.NavPoint;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;
import fr.cynenex.codex.model.Annotation;
import fr.cynenex.codex.model.ReadingPosition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReaderJsBridge {
	
	/**
	 * Package-visible so LoadPageLayoutRunnable can reach the active layout through its bridge
	 * reference.
	 */
	LectureController lectureView;
	private boolean suppressRefresh=false;
	private int annotationCount;
	/**
	 * Fixed at construction and read only by readyPage in dual pane, to tell the fixed layout
	 * manager which page finished.
	 */
	private int pageNumber;
	
	public ReaderJsBridge(LectureController lectureView,int pageNumber) {
		this.lectureView = lectureView;
		this.pageNumber = pageNumber;
	}
	
	/**
	 * Reapplies stored annotations for the pages on screen. Each mode first counts matches into
	 * annotationCount, then sends one Codex_AnnoterSelectionStartEnd call per match, so the count
	 * equals the replies to be counted down. The id is read as begin_end: id 12_40_1 sends (12,
	 * 40) and the third part is ignored. The last argument is '-1' for a center view, '0' left and
	 * '1' right. An id without two numeric parts makes parseInt or the array index throw.
	 */
	@JavascriptInterface
	private void appliquerAnnotation() {		
    	ArrayList<Annotation>  e = SessionState.getInstance().entries;
    	annotationCount = 0;
		if (lectureView.isSingleCenterMode()) {
			for (Annotation annotation : e) {
				if (annotation.getChapterNumber()==lectureView.getCurrentPage()) {
					annotationCount++;
				}					
			}	
	          
			for (Annotation annotation : e) {
				if (annotation.getChapterNumber()==lectureView.getCurrentPage()) {
					String[] splitAnno= annotation.getId().split("_");	
					int beginIndex = Integer.parseInt(splitAnno[0]);
					int endIndex = Integer.parseInt(splitAnno[1]);
					lectureView.getActiveLayout().evaluateJs("javascript: Codex_AnnoterSelectionStartEnd("+(beginIndex)+","+(endIndex)+", '-1');");
				}					
			}	
	      
		} else if (lectureView.isDualPane()) {
			for (Annotation annotation : e) {
				if (annotation.getChapterNumber()==lectureView.getLeftWebView().getPageNumber()||annotation.getChapterNumber()==lectureView.getRightWebView().getPageNumber()) {
					annotationCount++;
				}					
			}	
	          
			for (Annotation annotation : e) {
				// A match on the left page goes only to the left view, even if the right page has
				// the same number; the count above includes it once.
				if (annotation.getChapterNumber()!=lectureView.getLeftWebView().getPageNumber()) {
					if (annotation.getChapterNumber()==lectureView.getRightWebView().getPageNumber()) {
						String[] splitAnno= annotation.getId().split("_");	
						int beginIndex = Integer.parseInt(splitAnno[0]);
						int endIndex = Integer.parseInt(splitAnno[1]);
						lectureView.getRightWebView().evaluateJs("javascript: Codex_AnnoterSelectionStartEnd("+(beginIndex)+","+(endIndex)+", '1');");
					}
				} else {
					String[] splitAnno= annotation.getId().split("_");	
					int beginIndex = Integer.parseInt(splitAnno[0]);
					int endIndex = Integer.parseInt(splitAnno[1]);
					lectureView.getLeftWebView().evaluateJs("javascript: Codex_AnnoterSelectionStartEnd("+(beginIndex)+","+(endIndex)+", '0');");
				}								
			}	
			
		} else if (lectureView.isCenterReady()) {
			for (Annotation annotation : e) {
				if (annotation.getChapterNumber()==lectureView.getCurrentPage()) {
					annotationCount++;
				}					
			}	
	          
			for (Annotation annotation : e) {
				if (annotation.getChapterNumber()==lectureView.getCurrentPage()) {
					String[] splitAnno= annotation.getId().split("_");	
					int beginIndex = Integer.parseInt(splitAnno[0]);
					int endIndex = Integer.parseInt(splitAnno[1]);
					lectureView.getCenterWebView().evaluateJs("javascript: Codex_AnnoterSelectionStartEnd("+(beginIndex)+","+(endIndex)+", '-1');");
				}					
			}	
		}
	}
	
	/**
	 * Prefixes each ancestor's id with a semicolon while walking up: for C under B under A, called
	 * with b = C and c = "C", it returns A;B;C. A null b throws.
	 */
	private String buildAncestorTitle(NavPoint b, String c) {
		if (b.getParent()!=null) {
			c = b.getParent().getId() + ";" + c;
			return buildAncestorTitle(b.getParent(),c);
		}
		return c;
	}
	
	/**
	 * An empty anchor means no target, so the pager just refreshes and snaps. Otherwise annotation
	 * mode is turned on first; that flag sends a later getPositionAncre into its branch that
	 * scrolls to the offset and turns it off.
	 */
	private void scrollToAnchor() {
		if (lectureView.getActiveLayout().getAncre().compareTo("") == 0) {	
			ChapterPager pageState = lectureView.getPageState();
			pageState.notifyPageChanged();
			pageState.scrollToClosestAnchor();
		} else {
			lectureView.setAnnotationEnabled(true);
			lectureView.getActiveLayout().evaluateJs("javascript:Codex_positionAncre('#" + lectureView.getActiveLayout().getAncre() + "')");
		}
	}

	/**
	 * Ends the arrival at a chapter: rehighlights a search of three or more characters, snaps,
	 * clears animating, busy and navigating, and returns to (0, 0). Setting suppressRefresh makes
	 * getOffsetWidth, which calls this, skip its default refresh.
	 */
	@JavascriptInterface
	private void nextChapitre() {
		EventHub hub = EventHub.getInstance();	
		suppressRefresh = true;
		if (null!=lectureView.getSearchText()&&lectureView.getSearchText().length()>=3) {
			lectureView.highlightKeyword(lectureView.getSearchText());
		}
		ChapterPager pageState = lectureView.getPageState();
		pageState.scrollToClosestAnchor();
		pageState.setAnimating(false);
		pageState.setBusy(false);
		lectureView.setNavigating(false);
		lectureView.getActiveLayout().scrollTo(0, 0);

		hub.stateChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_46));
		hub.requestChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_79));
		hub.textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_22));
		
	}
	
	/**
	 * Like nextChapitre, but jumps to the last page instead of the origin, leaves busy and
	 * animating untouched, and clears the highlight flag that getOffsetWidth tests before posting
	 * PreviousChapterRunnable.
	 */
	@JavascriptInterface
	final void previousChapitre()
	{
		EventHub hub = EventHub.getInstance();
		suppressRefresh = true;
		if (null!=lectureView.getSearchText()&&lectureView.getSearchText().length()>=3) {
			lectureView.highlightKeyword(lectureView.getSearchText());
		}
		ChapterPager pageState = lectureView.getPageState();
		pageState.goToLastPage();
		pageState.scrollToClosestAnchor();
		
		lectureView.setHighlightEnabled(false);
		hub.stateChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_46));
		hub.requestChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_79));
		hub.textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_22));	
	}
	
	/**
	 * Restores the session's reading position: sets its page on the pager, clears the loaded flag
	 * so getOffsetWidth does not run this again on the next measurement, and publishes the chapter
	 * title with EVENT_CODE_29 before the three refresh events.
	 */
	@JavascriptInterface
	private void runConsultation()
	{
		SessionState sessionInstance = SessionState.getInstance();

		EventHub hub = EventHub.getInstance();
		suppressRefresh = true;	
		if (null!=lectureView.getSearchText()&&lectureView.getSearchText().length()>=3) {
			lectureView.highlightKeyword(lectureView.getSearchText());
		}

		ReadingPosition position = sessionInstance.currentItem;
		lectureView.getPageState().setCurrentPage(position.getPageNumber());
									
		lectureView.setLoaded(false);			
		hub.updateChannel.publish(new Event<String>(position.getChapterTitle(), EventCodes.EVENT_CODE_29));
	
		hub.stateChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_46));
		hub.requestChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_79));
		hub.textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_22));	
	}
	
	@JavascriptInterface
	public void HighlightCurrentKeyword()
	{
		Log.d("HighlightCurrentKeyword", "HighlightCurrentKeyword");
		if (!lectureView.isDualPane()) {
			lectureView.scrollToAnchor(lectureView.getSearchQuery());
		}
	}
	
	@JavascriptInterface
	public void HighlightStartAndKeyword() 
	{
		// Setting highlight active makes getOffsetWidth rehighlight the search text after the next
		// measurement.
		if(lectureView.isSearchActive()) 
		{
			lectureView.highlightCurrentKeyword(lectureView.getSearchQuery());
			lectureView.setHighlightActive(true);
		}
		
	}
	
	
	/**
	 * Parses begin_end_side::text: 12_40_1::hello gives begin 12, end 40, side 1, text hello, and
	 * id 12_40_1; with no :: the text stays empty. A null payload is ignored; fewer than three
	 * numeric parts throw. The annotation is only published with EVENT_CODE_77, not kept here, and
	 * zoom is turned off, undoing getSelection.
	 */
	@JavascriptInterface
	public void ajouterAnnotation(String annotationId) {
		
		if (null!=annotationId)	{
			
			lectureView.setZoomed(false);	
			String id[] = annotationId.split("::");
			String noteText = id[0];
			String selectionText ="";

			if (id.length>1) {
				selectionText = id[1];
			}
			String[] splitId= noteText.split("_");	
			int beginIndex = Integer.parseInt(splitId[0]);
			int endIndex = Integer.parseInt(splitId[1]);	
	      	int side = Integer.parseInt(splitId [2]);
			
	    	Annotation annotation = new Annotation();
	    	annotation.setId(noteText);
	    	annotation.setBeginIndex(beginIndex);
	    	annotation.setEndIndex(endIndex);
	    	annotation.setText(selectionText);	    		    	
	    	annotation.setNote(lectureView.getCurrentUrl());
		    
	      	// Outside dual pane the chapter is the current page; in dual pane side 0 takes the
	      	// left page and 1 the right, and any other side leaves the chapter unset.
	      	if (!lectureView.isDualPane()) {
	      		annotation.setChapterNumber(lectureView.getCurrentPage());
	      	} else if (side == 0){
	      		annotation.setChapterNumber(lectureView.getLeftWebView().getPageNumber());
	      	} else if (side == 1){
	      		annotation.setChapterNumber(lectureView.getRightWebView().getPageNumber());
	      	}
	      	
	      	SessionState sessionInstance = SessionState.getInstance();
	      	annotation.setPageNumber(lectureView.getCurrentPageIndex());
	   	    
	      	annotation.setChapterTitle(sessionInstance.currentItem.getChapterTitle());	
	      	annotation.setPublicationId(sessionInstance.currentItem.getPublicationId());
	      	
	      	Date c = new Date();
	      	SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	      	annotation.setDate(sdf.format(c));
    	
	      	EventHub eventHub = EventHub.getInstance();
	        eventHub.requestChannel.publish(new Event<Annotation>(annotation, EventCodes.EVENT_CODE_77));
		}
	}
	
	/**
	 * Called once per highlight sent. Only the reply that brings the count to exactly 0 handles a
	 * pending anchor; extra replies push the count below 0 and do nothing until
	 * appliquerAnnotation resets it.
	 */
	@JavascriptInterface
	public void annoterSelectionStartEnd() {
		annotationCount--;
		if (annotationCount==0) {
			if (lectureView.isAnchorPending()) {
				String pScrolTo = lectureView.getAnchorName();
				lectureView.positionAnchor(pScrolTo);
				lectureView.setAnnotationEnabled(true);
				lectureView.setAnchorPending(false);
			}	
		}	
	}

	@JavascriptInterface
	public void cacheReady() {	
		readyPage();
	}
	
	/**
	 * Recounts pages from the script's width; -1 means skip, and a non-integer string makes
	 * parseInt throw. The width is scaled by the density scale and divided by half the layout
	 * width: 3100 at scale 1 with a 1000-wide layout gives 6.2, which ceilToInt turns into the
	 * page count. A current page past the new count moves to the last page.
	 */
	@JavascriptInterface
	public void calculNombrePage(String offsetWidth) 
	{
		int f = Integer.parseInt(offsetWidth);
		if (f != -1) {
			SessionState sessionInstance = SessionState.getInstance(); 
			EventHub eventHub = EventHub.getInstance();		
			float pixel = Float.parseFloat(offsetWidth)*CodexUtils.getDensityScale(sessionInstance.hostActivity);

			lectureView.getActiveLayout().setOffsetWidth(pixel);
						
			float pNombrePageFloat =  lectureView.getActiveLayout().getOffsetWidth() /(lectureView.getActiveLayout().getWidth()/2.0F);
			ChapterPager pageState = lectureView.getPageState();
			pageState.setPageCount(pageState.ceilToInt(pNombrePageFloat));
			if (pageState.getCurrentPage()>pageState.getPageCount() ) {
				pageState.goToLastPage();
			}

			eventHub.stateChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_46));
			eventHub.requestChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_79));

			pageState.scrollToClosestAnchor();

			eventHub.textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_22));
		}
		
	}
	
	
	@JavascriptInterface
	public void erreur(String data)
	{
		Log.d("erreur", data);
	}
	
	

	/**
	 * Replaces the active layout's anchor list with the separator-split entries, publishes the
	 * title resolved for the current page with EVENT_CODE_29 when there is one, and refreshes the
	 * pager. A null list is ignored.
	 */
	@JavascriptInterface
	public void getAncreLaPlusProche(String ancre)
	{
		if (null!=ancre)	{
			String[] pListeAncre = ancre.split(PageWebView.separator);
			
			lectureView.getActiveLayout().getListAncre().clear();
			for (String data : pListeAncre) {
				lectureView.getActiveLayout().addAnchor(data);
			}
			String identifier = lectureView.getActiveLayout().resolveTitle(lectureView.getCurrentPage());
			if (null!=identifier) {
				EventHub eventHub = EventHub.getInstance();
				eventHub.updateChannel.publish(new Event<String>(identifier, EventCodes.EVENT_CODE_29));
			}
			lectureView.getPageState().notifyPageChanged();
		}
		
	}
	
	/**
	 * Main handler once a page is measured. Dual pane only marks fixed pages 0 and 1 done;
	 * center-ready refreshes the pager and opens the center page. Otherwise the page count is set
	 * as in calculNombrePage and the optional steps below run in order, several possibly in one
	 * call; each that refreshes sets suppressRefresh, so the default refresh near the end runs
	 * only when none did. Annotations are reapplied last.
	 */
	@JavascriptInterface
	public void getOffsetWidth(String offsetWidth) {
		suppressRefresh=false;
		SessionState sessionInstance = SessionState.getInstance(); 
		EventHub eventHub = EventHub.getInstance();
		if (!lectureView.isDualPane()) {
				if (!lectureView.isCenterReady()) {
					sessionInstance.hostActivity.callbacks.applyOptions(true, false, true, false, true);
					float TotalSimplePageWidth = Float.parseFloat(offsetWidth)*CodexUtils.getDensityScale(sessionInstance.hostActivity);	
					lectureView.getActiveLayout().setOffsetWidth(TotalSimplePageWidth);
					
					float pNombrePageFloat =  lectureView.getActiveLayout().getOffsetWidth() /(lectureView.getActiveLayout().getWidth()/2.0F);
					int pNombrePageInt =  lectureView.getPageState().ceilToInt(pNombrePageFloat);
					
					lectureView.getPageState().setPageCount(pNombrePageInt);
					
					
					// With highlight off, nextChapitre runs only while navigating; with it on,
					// PreviousChapterRunnable is posted with a 150 ms delay.
					if (!lectureView.isHighlightEnabled()) {
						if (lectureView.isNavigating()) nextChapitre();
					} else {
						sessionInstance.streamTracker.handler.postDelayed(new PreviousChapterRunnable(this), 150);
					}
					
			
					
					if (lectureView.isAnnotationEnabled()) {	
						suppressRefresh=true;
						scrollToAnchor();
						eventHub.textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_22));
					}
		
		
					if (lectureView.isLoaded()) {				
						runConsultation();	
					}			
					
					if (lectureView.isPageLoaded()) {	
						suppressRefresh=true;
						// A negative requested page keeps the current page.
						if (lectureView.getRequestedPage()>=0)
							lectureView.getPageState().setCurrentPage(lectureView.getRequestedPage());
						
						eventHub.stateChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_46));
						eventHub.requestChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_79));
						lectureView.setPageLoaded(false);
						eventHub.textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_22));
					}
		
					if (lectureView.isSearchActive() ||(lectureView.isHighlightActive())) {			
						suppressRefresh=true;
						lectureView.highlightKeyword(lectureView.getSearchText());				
					}
		
					// Reached only when no earlier step set suppressRefresh, so this fallback and
					// those steps' own refreshes do not both run.
					if (!suppressRefresh) {
						ChapterPager pageState = lectureView.getPageState();
						pageState.scrollToClosestAnchor();
						pageState.setAnimating(false);
						pageState.setBusy(false);
						
						lectureView.setLeftZoneVisible(false);		
						eventHub.textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_22));	
					}
		
					suppressRefresh=false;
					
					
					appliquerAnnotation();
				} else {
			        lectureView.getPageState().notifyPageChanged();
			        sessionInstance.hostActivity.callbacks.applyOptions(false, false, true, false, true);  
			          	lectureView.getCenterLayoutHelper().openPage();
			}
			} else {
				sessionInstance.hostActivity.callbacks.applyOptions(true, false, true, false, true);
				lectureView.getFixedLayoutManager().onPageDone(0);
				lectureView.getFixedLayoutManager().onPageDone(1);
				
		}	
	}
	
	/**
	 * Stores the script's x offset, scaled by the density scale, as xLeft. Before the layout is
	 * loaded, annotation mode scrolls there, snaps, publishes the three events and turns itself
	 * off, or else an active search is highlighted, scrolled to and cleared; with neither, only
	 * xLeft changes. Once loaded, it scrolls and publishes just the first two events.
	 */
	@JavascriptInterface
	public void getPositionAncre(String pXOffSet) { 
		EventHub eventHub = EventHub.getInstance();	
		float pixel = Float.parseFloat(pXOffSet)*CodexUtils.getDensityScale(SessionState.getInstance().hostActivity);					
		lectureView.getActiveLayout().setxLeft((int)pixel);
		if (!lectureView.getActiveLayout().isLoaded()) {
			if (lectureView.isAnnotationEnabled()) {
					ChapterPager pageState = lectureView.getPageState();
		
					pageState.scrollToOffset(lectureView.getActiveLayout().getxLeft());
					pageState.scrollToClosestAnchor();
					lectureView.getPageState().notifyPageChanged();
					eventHub.stateChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_46));
					eventHub.requestChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_79));
		
				 	lectureView.setAnnotationEnabled(false);
				 	eventHub.textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_22));		
			} else  {
				if (lectureView.isSearchActive()) {
					lectureView.highlightCurrentKeyword(lectureView.getSearchQuery());
					lectureView.getPageState().scrollToOffset(lectureView.getActiveLayout().getxLeft());			
					lectureView.setSearchActive(false);			
					eventHub.stateChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_46));
					eventHub.requestChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_79));
				eventHub.textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_22));		
				}
			}
		} else {
			lectureView.getPageState().scrollToOffset(lectureView.getActiveLayout().getxLeft());
			lectureView.getPageState().notifyPageChanged();
			eventHub.stateChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_46));
			eventHub.requestChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_79));
		}	
			
	}
	
	
	@JavascriptInterface
	public  void getSelection(String pCurrentPageIndex, String pLeftPosition, String pTopPosition, String pRightPosition, String pBottomPosition, String pSide)
	{
		Log.d("getSelection", pLeftPosition+" "+ pTopPosition+" "+pRightPosition+" "+ pBottomPosition);
		// Index and side may arrive with decimals and are truncated; each edge is scaled by the
		// density scale and truncated, so 10.5 at scale 2 becomes 21.
		int pCurrentPageIndex1 = (int)Float.parseFloat(pCurrentPageIndex);
		float pLeftPositionFloat = Float.parseFloat(pLeftPosition);
		float pTopPositionFloat = Float.parseFloat(pTopPosition);
		float pRightPositionFloat = Float.parseFloat(pRightPosition);
		float pBottomPositionFloat = Float.parseFloat(pBottomPosition);
		int pSideInt = (int)Float.parseFloat(pSide);	

		int pLeftPositionFloat1 = (int)(CodexUtils.getDensityScale(SessionState.getInstance().hostActivity)*pLeftPositionFloat);
		int pTopPositionFloat1 = (int)(CodexUtils.getDensityScale(SessionState.getInstance().hostActivity)*pTopPositionFloat);
		int pRightPositionFloat1 = (int)(CodexUtils.getDensityScale(SessionState.getInstance().hostActivity)*pRightPositionFloat);
		int pBottomPositionFloat1 = (int)(CodexUtils.getDensityScale(SessionState.getInstance().hostActivity)*pBottomPositionFloat);
			
		SessionState.getInstance().streamTracker.getPanel().getAnnotationButton().setButtonPosition(pCurrentPageIndex1, pLeftPositionFloat1, pTopPositionFloat1, pRightPositionFloat1, pBottomPositionFloat1, pSideInt);
		
		lectureView.setZoomed(true);
	}
	
		
	@JavascriptInterface
	public void getText(String pData)
	{	
		// A null text becomes empty so subscribers to EVENT_CODE_35 never get null.
		if (pData==null) pData="";
		
		EventHub eventHub = EventHub.getInstance();
		
		eventHub.stateChannel.publish(new Event<String>(pData, EventCodes.EVENT_CODE_35));
		
	}
	
	/**
	 * Returns the semicolon-joined ancestor ids of the given id, ending with the id itself.
	 */
	@JavascriptInterface
	public String getTitreChapitreNoeudPere(String parentTitle) {
		SessionState sessionInstance = SessionState.getInstance(); 
		String parentTitles= "";
		NavPoint parent = sessionInstance.listener.getBookData().getTableOfContents().findNavPointById(parentTitle);
		parentTitles = buildAncestorTitle(parent,  parentTitle);
		return parentTitles;
	}
	
	@JavascriptInterface
	public void log(String pData)
	{
		Log.d("log", pData);
	}
	
	
	
	@JavascriptInterface
	public void onLoad() {}
	
	/**
	 * Script callbacks run off the UI thread, so single-center layout work is posted to the
	 * activity's UI thread; dual pane reports this bridge's own page done; other modes do nothing.
	 */
	@JavascriptInterface
	public void readyPage() {
		
		if (!lectureView.isSingleCenterMode()) {
				
				if (lectureView.isDualPane()) {
					lectureView.getFixedLayoutManager().onPageDone(pageNumber);
					
				}		
			
		} else {	
	
		 	lectureView.getActivity().runOnUiThread(new LoadPageLayoutRunnable(this));

	  	}
	}
	
	@JavascriptInterface
	public void readySommaire() {
		Log.d("ready", "sommaireReady");
	}
	
}
