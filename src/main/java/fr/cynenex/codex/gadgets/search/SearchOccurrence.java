package fr.cynenex.codex.gadgets.search;

/**
 * The Class SearchOccurrence.
 */
public class SearchOccurrence {
	
	/** The occurrence id. */
	private Integer occurrenceId;
	
	/** The index. */
	private Integer index;
	
	/** The index in chapter. */
	private Integer indexInChapter;
	
	/** The tocIndex. */
	private Integer tocIndex;
	
	/** The file path. */
	private String filePath;
	
	/** The size. */
	private Integer size;
	
	/** The location. */
	private Integer location;
	
	/** The extract. */
	private String extract;
	
	/**
	 * Gets the size.
	 *
	 * @return the size
	 */
	public Integer getSize() {
		// All fields are boxed and start null; JSONObject.put with a null value leaves that key
		// out.
		return size;
	}

	/**
	 * Sets the size.
	 *
	 * @param size the new size
	 */
	public void setSize(Integer size) {
		this.size = size;
	}

	/**
	 * Sets the location.
	 *
	 * @param location the new location
	 */
	public void setLocation(Integer location) {
		this.location = location;
	}

	/**
	 * Sets the occurrence id.
	 *
	 * @param integer the new occurrence id
	 */
	public void setOccurrenceId(Integer integer) {
		this.occurrenceId = integer;
		
	}

	/**
	 * Gets the location.
	 *
	 * @return the location
	 */
	public Integer getLocation() {
		return location;
	}
	
	/**
	 * Sets the index in chapter.
	 *
	 * @param indexInChapter the new index in chapter
	 */
	public void setIndexInChapter(Integer indexInChapter) {
		this.indexInChapter = indexInChapter;
		
	}

	/**
	 * Gets the TOC index.
	 *
	 * @return the TOC index
	 */
	public Integer getTocIndex() {
		// The spine position, which SearchWebGadget uses to index the spine item refs, so it must
		// be within 0 to size - 1.
		return this.tocIndex;
	}

	/**
	 * Sets the index.
	 *
	 * @param index the new index
	 */
	public void setIndex(Integer index) {
		this.index = index;
		
	}

	/**
	 * Gets the extract.
	 *
	 * @return the extract
	 */
	public String getExtract() {
		return extract;
	}

	/**
	 * Sets the extract.
	 *
	 * @param extract the new extract
	 */
	public void setExtract(String extract) {
		this.extract = extract;
		
	}

	/**
	 * Gets the occurrence id.
	 *
	 * @return the occurrence id
	 */
	public Integer getOccurrenceId() {
		// Also used as currentIndex in SearchWebGadget and as the number after "::" in position
		// ids.
		return occurrenceId;
	}

	/**
	 * Gets the file path.
	 *
	 * @return the file path
	 */
	public String getFilePath() {
		// Null until addOccurrence sets it to the spine item's manifest href.
		return filePath;
	}

	/**
	 * Sets the file path.
	 *
	 * @param filePath the new file path
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Gets the index in chapter.
	 *
	 * @return the index in chapter
	 */
	public Integer getIndexInChapter() {
		return indexInChapter;
	}

	/**
	 * Sets the TOC index.
	 *
	 * @param tocIndex the new TOC index
	 */
	public void setTocIndex(Integer tocIndex) {
		this.tocIndex = tocIndex;
	}

}
