/*
 * Holds mutable reading and playback state in one lazily created shared instance returned by
 * getInstance; most fields are plain flags with accessors. The main logic is a progress counter.
 * pushProgress and popProgress move pushCount and post ShowProgressTask or HideProgressTask for
 * the progressHelper bar through hostActivity.runOnUiThread. showProgressOnUi and hideProgressOnUi
 * post tasks that look up progressBar1 directly. hostActivity and progressHelper start null, and
 * callers must set them before these methods can act. Bookmark and annotation lists are also kept
 * here; they are searched linearly and replaced by reset.
 */
package fr.cynenex.codex;

import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import fr.cynenex.codex.consultation.ConsultationScreen;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.gadgets.lecture.ChapterPager;
import fr.cynenex.codex.history.NavigationHistory;
import fr.cynenex.codex.model.Annotation;
import fr.cynenex.codex.model.Bookmark;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.codex.model.ReadingPosition;
import fr.cynenex.codex.splash.SplashDelayRunnable;

import java.util.ArrayList;

public class SessionState {

	public boolean active; 
	public boolean locked; 
	public boolean dirty; 
	public boolean needsRefresh;
	public boolean visible; 
	public boolean initialized; 
	public EpubBook listener; 
	public boolean ready;
	public boolean finished;
	public boolean stopped;
	public String label;
	public boolean loading;
	public boolean playing;
	public boolean seeking;
	public boolean buffering;
	public boolean paused;
	public boolean muted;
	public String lastMessage;
	public boolean hidden;
	public Publication currentSource;
	public String currentUrl;
	public float scale;
	public int queueDepth;
	public boolean repeating;
	public ImageView coverImage;
	public int selectedIndex;
	/**
	 * Used without null checks by showProgressOnUi and hideProgressOnUi, and by pushProgress and
	 * popProgress once progressHelper or coverImage is set.
	 */
	public CodexActivity hostActivity;
	/**
	 * Number of outstanding pushes: the bar is shown on the step from 0 to 1 and hidden when a pop
	 * leaves the count at 0 or below.
	 */
	public int pushCount; 
	

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public CodexActivity getHostActivity() {
		return hostActivity;
	}
	
	/**
	 * While isStarted() is true, its pending flag is raised on each push. When the count drops to
	 * 0 the flag is cleared and EVENT_CODE_22 is sent to its handler.
	 */
	public ConsultationScreen streamTracker = new ConsultationScreen(); 
	
	/**
	 * Clears the flags and creates empty lists and a new NavigationHistory; hostActivity,
	 * progressHelper, coverImage and currentSource stay null, and bufferSize and chunkSize start
	 * at 2048.
	 */
	public SessionState() {

		wasShown = false; 
		hidden=false;
		finished=false;
		stopped=false;
		loading=false; 
		buffering=false;
		playing=false;
		seeking=false;
        paused=false;
        muted=false; 
        repeating=false; 

        active = false; 

        locked = false; 
        dirty = false; 
        
        needsRefresh = false; 
        
        visible = false; 
        initialized = false; 
        
        items = new ArrayList<Bookmark>(); 

        entries = new ArrayList<Annotation>();
        
        listener = null; 
        
        cache = new NavigationHistory();
        
        cached = false;
        
        cancelled = false; 
        
        debugMode = false;

        mirrored = false; 
        
        startTime = 0; 
        
        endTime = 0; 
        
        bufferSize = 2048;
        chunkSize = 2048;
        
        pendingSync = false;
        
	}	

	/**
	 * Creates the shared instance on the first call and returns it afterwards; the constructor and
	 * the instance field are public, so other code can also create or replace it.
	 */
	public static SessionState getInstance(){
		if(instance == null){
			instance = new SessionState();
		}
		return instance;		
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isLoading() {
		return loading;
	}


	public Publication getCurrentSource() {
		return currentSource;
	}


	public boolean isVisible() {
		return visible;
	}


	/**
	 * The posted task looks up progressBar1 on each run instead of using progressHelper's bar, and
	 * pushCount is left untouched.
	 */
	public void hideProgressOnUi() {
		hostActivity.runOnUiThread(new HideActivityProgressTask(this));			
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}


	public String getLabel() {
		return label;
	}


	public boolean isPlaying() {
		return playing;
	}


	public void setCoverImage(ImageView coverImage) {
		this.coverImage = coverImage;
	}


	public void setSeeking(boolean seeking) {
		this.seeking = seeking;
	}


	public boolean isReady() {
		return ready;
	}


	public void showProgressOnUi() {
		hostActivity.runOnUiThread(new ShowActivityProgressTask(this));
	}


	public void setBuffering(boolean buffering) {
		this.buffering = buffering;
	}


	public void setMuted(boolean muted) {
		this.muted = muted;
	}


	public boolean isMuted() {
		return muted;
	}


	public boolean isSeeking() {
		return seeking;
	}


	public boolean isStopped() {
		return stopped;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}


	public boolean isDirty() {
		return dirty;
	}


	public boolean isActive() {
		return active;
	}


	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public ArrayList<Bookmark> getItems() {
		return items;
	}


	public boolean isFinished() {
		return finished;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isRepeating() {
		return repeating;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public boolean isHidden() {
		return hidden;
	}


	public void setProgressHelper(ProgressIndicator progressHelper) {
		this.progressHelper=progressHelper; 
	}

	public ReadingPosition getCurrentItem() {
		return currentItem;
	}
	
	
	public void setProgressValue(float progressValue) {
		this.progressValue = progressValue;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}


	public boolean isPaused() {
		return paused;
	}


	public EpubBook getListener() {
		return listener;
	}

	public void setQueueDepth(int queueDepth) {
		this.queueDepth = queueDepth;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isBuffering() {
		return buffering;
	}

	/**
	 * Does nothing, not even counting, while progressHelper is null. Example: three pushes raise
	 * the count to 1, 2, 3, and only the first posts ShowProgressTask; bringToFront runs on the
	 * calling thread before that post.
	 */
	public void pushProgress() {
		if(progressHelper!=null) {
			pushCount++; 
			Log.d("progress", "push: "+pushCount); 
			
			// Reads the tracker of the shared instance, which need not be this object.
			ConsultationScreen tracker = getInstance().streamTracker;
			if(tracker.isStarted()) {
				tracker.setPending(true); 
			}
			if(pushCount==1) {
				progressHelper.getProgressBar().bringToFront();
				hostActivity.runOnUiThread(new ShowProgressTask(this));
			}
		}
		
	}
	
	/**
	 * Linear search returning the first annotation whose chapter number equals id, or null.
	 */
	public Annotation findEntryById(int id)
	{
		for (int i=0; i<entries.size(); i++) {
			Annotation entry = entries.get(i); 
			if(entry.getChapterNumber()==id)
			{
				return entry;
			}
		}
		return null;
	}

	/**
	 * Assigns new empty lists rather than clearing the old ones, so lists obtained earlier through
	 * getItems or getEntries keep their contents.
	 */
	public void reset() {
		currentUrl = null;

		items = new ArrayList<Bookmark>(); 

        entries = new ArrayList<Annotation>();
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setLocked(boolean value) {
		locked = value; 
		
	}


	public void setRepeating(boolean value) {
		repeating = value;
	}


	public void setPlaying(boolean value) {
		playing = value;
	}


	/**
	 * busy becomes true whatever the argument; only ready takes the passed value, so
	 * markBusy(false) from ProgressIndicator sets ready to false.
	 */
	public void markBusy(boolean ready) {
		busy = true;
		this.ready = ready; 
	}

	public void setLabel(String label) {
		this.label = label; 
	}

	public void setLastMessage(String message) {
		this.lastMessage = message; 
	}

	/**
	 * Clears only locked, dirty and needsRefresh; other flags keep their values.
	 */
	public void clearFlags() {
		locked = false; 
		dirty = false; 
		needsRefresh = false; 		
	}
	
	/**
	 * Decrements only while hostActivity.ready is false. The bar hides once the count is 0 or
	 * less: after three pushes, only the third pop (1 to 0) hides it. With a cover image set, the
	 * splash runnable starts on a new thread here, and again when the bar hides.
	 */
	public void popProgress(String name) {
		
		if(coverImage!=null) {
			
			Runnable splashDelayRunnable = new SplashDelayRunnable(hostActivity);
    	    new Thread(splashDelayRunnable).start();
		}
		if(progressHelper!=null) { 
			if(!hostActivity.ready) {
				pushCount--; 
				Log.d("progress", ""+pushCount); 
				
				// Extra pops drive the count below zero. From 0 a pop gives -1 and hides again;
				// the next push then reaches only 0, and the bar stays hidden because only a count
				// of exactly 1 shows it.
				if(pushCount<=0) {
					
					ConsultationScreen tracker = getInstance().streamTracker; 
					if(tracker.isStarted()) {
						tracker.setPending(false); 
						// The tracker's pending flag is cleared and its handler notified before
						// the hide task is posted.
						tracker.handler.sendEmptyMessage(EventCodes.EVENT_CODE_22);
					}
					hostActivity.runOnUiThread(new HideProgressTask(this));
					if(coverImage!=null) {
						

						Runnable splashDelayRunnable = new SplashDelayRunnable(hostActivity);
	            	    new Thread(splashDelayRunnable).start();
					}
	
				}
			}
		}

		
	}


	/**
	 * Compares name with each annotation's getId() and returns the first match, or null.
	 */
	public Annotation findEntryByTitle(String name) {
		
		for (int i=0; i<entries.size(); i++) {
			Annotation entry = entries.get(i); 
			if(entry.getId().compareTo(name)==0)
			{
				return entry;
			}
		}
		return null;

	}

	public void setCurrentSource(Publication file) {
		
		this.currentSource = file; 
		
	}
	
	public static SessionState instance;
	public ReadingPosition currentItem;
	public ProgressIndicator progressHelper;
	public boolean busy;
	public float progressValue;
	public ArrayList<Bookmark> items;
	public ProgressBar progressBar;
	public boolean wasShown;
	

	public static int landscapeIndex = 0;
	
	public static int portraitIndex=1; 

	public static String keyString = "1p11p221";
	
	/**
	 * Searched by findEntryById and findEntryByTitle, and replaced by reset.
	 */
	public ArrayList<Annotation> entries;
	
	public ArrayList<Annotation> getEntries()
	{
		return entries;
	}

	public boolean pendingSync; 
	
	public boolean cached;
	public int bufferSize;
	public boolean cancelled;
	public byte[] payload;
	public boolean skip;
	public NavigationHistory cache;
	public int maxCount;

	public long startTime;
	public long endTime;
	public boolean debugMode;

	public boolean mirrored;
	
	public int chunkSize;

	public ChapterPager lectureGadget;

	
}
