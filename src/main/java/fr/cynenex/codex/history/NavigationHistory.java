package fr.cynenex.codex.history;

import java.util.ArrayList;

/**
 * Back/forward history of reading positions. The cursor indexes the current entry and stays -1
 * until the first push.
 */
public class NavigationHistory {
	
	private ArrayList<HistoryEntry> entries;
	private int cursor=-1;
	
	
	public NavigationHistory() {
		entries = new ArrayList<HistoryEntry>();
	}
	
	private boolean isCurrent(HistoryEntry e) {
		if (entries.size()== 0) {
			return false;
		}
		HistoryEntry current = entries.get(cursor);
		
		return ((current.getPage()==e.getPage())&&(current.getOffset()==e.getOffset()));
	}
	
	public int getCursor() {
		return cursor;
	}
	
	/*
	 * ajout d'une page à la liste pour l'historique (push back).
	 * S'il l'on vient de faire "back", supprime l'historique en avance du curseur et
	 * place le curseur sur la dernière entrée
	 */
	public void push(HistoryEntry e) {
		// After going back, entries ahead of the cursor are dropped, so a new push replaces the
		// forward branch.
		if (cursor < entries.size() - 1) {
			this.truncateFrom(cursor + 1);
		}
		// A push equal in page and offset to the current entry is not stored twice, but the cursor
		// still moves to the last entry.
		if (!this.isCurrent(e)) {
			this.entries.add(e);
		}
		cursor = entries.size() - 1;		
	}
	
	/*
	 * supprime les entrées de l'historique à partir de l'index donné.
	 */
	public void truncateFrom(int index) {
		// Removes from the tail. An index at or past the size removes nothing.
		while (index <= entries.size() - 1) {
			entries.remove(entries.size() - 1);
		}
	}
	
	/*
	 * retourne une entrée de l'historique en retrait du curseur et recule le
	 * curseur.
	 */
	public HistoryEntry back() {
		if (cursor <= 0) {
			return null;
		}
		cursor--;
		return entries.get(cursor);
		
	}
	
	/*
	 * retourn une entrée de l'historique en avance du curseur et avance le
	 * curseur.
	 */
	public HistoryEntry forward() {
		if (cursor >= entries.size() - 1) {
			return null;
		}
		cursor++;
		return entries.get(cursor);
	}

	public ArrayList<HistoryEntry> getEntries() {
		return entries;
	}
}
