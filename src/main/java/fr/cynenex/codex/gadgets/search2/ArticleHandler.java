/*
 * Turns an index XML document into a list of Article objects through SAX callbacks. startElement
 * opens a new Article at each occurence element, characters builds the text between tags, and
 * endElement copies that text into the title, keyword or link of the current Article, appending
 * the Article to the list when occurence closes. getArticles returns the list built up over the
 * whole parse.
 */
package fr.cynenex.codex.gadgets.search2;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ArticleHandler extends DefaultHandler {
    private String text;
    private Article article;
    public ArrayList<Article> getArticles() {
        return articles;
    }

    private ArrayList<Article> articles = new ArrayList<Article>();
 
    public ArticleHandler(){
        super();   
    }
	
	public void characters(char[] ch, int start, int length) {
		// Chunks of text are accumulated; the next endElement consumes them.
		text = text + new String(ch, start , length);
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void endElement(String uri, String localName, String name) {
		// Names are compared ignoring case; elements with other names only clear the text.
		if (localName.equalsIgnoreCase("occurence")) {
			articles.add(article);
		} else if (localName.equalsIgnoreCase("titre")) {
			article.title = text;
		} else if (localName.equalsIgnoreCase("motclef")) {
			article.keyword = text;
		} else if (localName.equalsIgnoreCase("lien")) {
			article.link = text;
		}

		// Clearing here means a parent element sees only the text after its last child, while a
		// leaf such as titre gets all of its content.
		text="";
	}

	public void processingInstruction(String target, String data)
			throws SAXException {
		text = "";
		super.processingInstruction(target, data);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		text="";
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		text="";
		if(localName.equalsIgnoreCase("occurence")) {
			article = new Article();		
		}
	}

	
	
	
	/**
	 * External entities that a book's file declares are read as empty, as EpubBook does.
	 */
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
