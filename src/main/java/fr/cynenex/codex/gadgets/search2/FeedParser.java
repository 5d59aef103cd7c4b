/*
 * Opens a chapter file, decrypting it when the chapter asks for that, and runs a namespace-aware
 * SAX parse of it into a fresh ArticleHandler. Parse and I/O errors are printed and swallowed, so
 * a caller sees the result only through getHandler.
 */
package fr.cynenex.codex.gadgets.search2;

import android.util.Log;

import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.gadgets.search.ChapterEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class FeedParser {

    private SAXParserFactory spf;
    private SAXParser sp;
    private ArticleHandler handler;
    public void parse(ChapterEntry chapter) {
        try {
              spf = SAXParserFactory.newInstance();
              // ArticleHandler matches element names on localName, which only a namespace-aware
              // parser fills in.
              spf.setNamespaceAware(true);
              sp = spf.newSAXParser();
            // A new handler on each call, so each parse starts with an empty article list; it is
            // created before the file is opened, so after a file or parse error getHandler still
            // returns it, holding whatever articles were read before the failure.
            handler = new ArticleHandler();
            InputStream in;
            // Unsearchable chapters are read as stored; searchable ones go through Cipher.decrypt
            // with the chapter's key.
            if (! chapter.isSearchable())
                in = new FileInputStream (new File(chapter.getPath()));
            else
                in = Cipher.decrypt(new FileInputStream (new File(chapter.getPath())), chapter.getKey());

            if (in != null)
                try {
                    sp.parse(in, handler);
                } finally {
                    // Closed in finally so the stream is released even when the parse throws.
                    in.close();
                }
            else
                Log.e("erreur inputStream", "null");
        }
        catch(ParserConfigurationException ex) {
            ex.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        catch(FileNotFoundException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        }
    }

    public FeedParser(){
    }


    /**
     * Returns null until a parse has got as far as creating its handler; after a
     * ParserConfigurationException it returns the handler from the previous call.
     */
    public ArticleHandler getHandler() {
        return handler;
    }


}
