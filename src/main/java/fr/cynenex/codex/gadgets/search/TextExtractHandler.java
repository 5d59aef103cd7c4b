package fr.cynenex.codex.gadgets.search;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
     * The SAX XML Handler. 
     */
public class TextExtractHandler extends DefaultHandler {
	/** The text. */
	private StringBuffer text;
	
	/** The depth. */
	private int depth;
	
	/** The capturing. */
	private boolean skipping = false, capturing = false;

	/**
	 * Gets the buffer.
	 *
	 * @return the buffer
	 */
	public StringBuffer getBuffer() {
		return text;
	}

	/**
	 * Characters.
	 *
	 * @param ac the ac
	 * @param i the i
	 * @param j the j
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int,
	 * int)
	 */
	@Override
	public void characters(char[] ac, int i, int j) {
		// Text is kept only inside at least one content element, and not while a structural tag
		// has set skipping.
		if (!capturing || skipping) return;
		String s = new String(ac, i, j);
		text.append(s);
	}

	/**
	 * End element.
	 *
	 * @param s the s
	 * @param s1 the s1
	 * @param s2 the s2
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String s, String s1, String s2) {
		// Structural end tags clear skipping and any other end tag lowers depth. Style is not in
		// this list, so a closing style tag also lowers depth.
		if (s1.equalsIgnoreCase("head") || s1.equalsIgnoreCase("link") || s1.equalsIgnoreCase("script") || s1.equalsIgnoreCase("html") || s1.equalsIgnoreCase("title") || s1.equalsIgnoreCase("body"))
		{
			skipping = false;
		}
		else if (!s1.equalsIgnoreCase("head") && !s1.equalsIgnoreCase("link") && !s1.equalsIgnoreCase("script") && !s1.equalsIgnoreCase("html") && !s1.equalsIgnoreCase("title") && !s1.equalsIgnoreCase("body")){
			depth--;
			if (depth == 0){
				capturing = false;
			}
		}
	}

	/**
	 * Processing instruction.
	 *
	 * @param s the s
	 * @param s1 the s1
	 * @throws SAXException the SAX exception
	 * @see org.xml.sax.helpers.DefaultHandler#processingInstruction(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void processingInstruction(String s, String s1)
	throws SAXException {
		super.processingInstruction(s, s1);
	}

	/**
	 * Start document.
	 *
	 * @throws SAXException the SAX exception
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A fresh buffer is made for each document, so getBuffer returns null until parsing
		// starts.
		this.text = new StringBuffer();
	}

	/**
	 * Start element.
	 *
	 * @param s the s
	 * @param s1 the s1
	 * @param s2 the s2
	 * @param attributes the attributes
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String s, String s1, String s2,
			Attributes attributes) {
		// Structural tags set skipping; any other element raises depth and starts capturing. For
		// <body><p>Hi</p></body>, p gives depth 1 and "Hi" is kept, then </p> returns depth to 0
		// and capturing stops.
		if (s1.equalsIgnoreCase("head") || s1.equalsIgnoreCase("link") || s1.equalsIgnoreCase("script") || s1.equalsIgnoreCase("html") || s1.equalsIgnoreCase("title") || s1.equalsIgnoreCase("body") || s1.equalsIgnoreCase("style")){
			skipping = true;
		} else {
			depth++;
			skipping = false;
			capturing = true;
		}
	}

	/**
	 * External entities that a book's file declares are read as empty, as EpubBook does.
	 */
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
