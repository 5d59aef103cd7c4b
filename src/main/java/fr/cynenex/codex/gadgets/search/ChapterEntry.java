package fr.cynenex.codex.gadgets.search;

/**
 * The Class ChapterEntry.
 */
public class ChapterEntry {
	
	/** The path. */
	private String path;
	
	/** The linear. */
	private boolean linear;
	
	/** The key. */
	private byte[] key;
	
	/**
	 * Instantiates a new chapter entry.
	 *
	 * @param path the path
	 * @param linear the linear
	 * @param key the key
	 */
	public ChapterEntry(String path, boolean linear, byte[] key) {
		this.path = path;
		this.linear = linear;	
		// The key array is stored as given.
		this.key = key;
	}

	/**
	 * Gets the key.
	 *
	 * @return the key
	 */
	public byte[] getKey() {
		return this.key;
	}

	/**
	 * Gets the path.
	 *
	 * @return the path
	 */
	public String getPath() {
		return this.path;
	}
	
	/**
	 * Checks if is searchable.
	 *
	 * @return true, if is searchable
	 */
	public boolean isSearchable() {
        // Reports the manifest item's linear flag.
        return linear;
    }
}
