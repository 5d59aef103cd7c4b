/*
 * Abstract callback surface with no fields or logic: every operation is left to a subclass, and
 * CodexActivity keeps an instance in its public callbacks field. The operations cover playback
 * transport such as play, pause, stop and mute, and a track queue with next, previous, shuffle and
 * repeat. They also cover renaming and removing items, syncing by identifier, saving a session or
 * a file with an unzip flag, and user-facing messages, options and track metadata.
 */
package fr.cynenex.codex;

import java.util.HashMap;

public abstract class PlaybackController {

	public abstract void play(); 

	public abstract void open();
	
	public abstract void resume();
	
	public abstract void rewind();
	
	public abstract void pause();
	
	public abstract void mute();
	
	public abstract void unmute();
	
	public abstract void skip();
	
	public abstract void stop();
	
	public abstract void loadUrl(String urlString);
	
	public abstract void close();
	
	public abstract void saveSession(String user, String password, String url, String course, String dependency, String resource);

	public abstract void selectFile(String fileName);
	
	public abstract void updateSettings(HashMap<String, String> settings); 
	
	public abstract void displayMessage(String message);
	
	public abstract void showError(String message);

	public abstract void saveFile(String filePath, byte[] bytes, boolean doUnzip);
	
	public abstract void refresh(); 

	public abstract void playTrack(String trackId); 
	
	public abstract void addTrack(String trackId); 

	public abstract void clearQueue(); 
	
	public abstract void next(); 
	
	public abstract void previous(); 
	
	public abstract void shuffle(); 
	
	public abstract void repeat(); 

	public abstract void rename(String itemId, String newName); 
	
	public abstract void remove(String itemId); 

	public abstract void reload(); 

	public abstract void flush(); 

	public abstract void sync(); 

	public abstract void download(String anotationID);
	
	public abstract void upload(String anotationID);

	public abstract void applyOptions(boolean compact, boolean flipVideo, boolean shuffleMode, boolean repeatMode, boolean menuOpen); 
	
	public abstract void sendMetadata(String title, String artist, String pictureUrl); 
	
}
