/*
 * All work happens in the constructor, which runs a namespace-aware SAX parse of one chapter file
 * into a TextExtractHandler that callers read through getHandler. Searchable entries are decrypted
 * with Cipher using the entry's key before parsing, and other entries are read directly. Parser,
 * SAX and I/O errors are printed and swallowed. getHandler then returns null if parser creation
 * failed, or a handler holding whatever was parsed before the error.
 */
package fr.cynenex.codex.gadgets.search;

import android.util.Log;

import fr.cynenex.codex.config.Cipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class XmlDocumentLoader {

    private TextExtractHandler handler;
    private SAXParserFactory factory;
    private SAXParser parser;

    public XmlDocumentLoader(ChapterEntry entry){

        try {

            factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);

            parser = factory.newSAXParser();

            handler = new TextExtractHandler();

            InputStream inputStream=null;

            // Decryption applies only when isSearchable is true.
            if(!entry.isSearchable()){
                inputStream = new FileInputStream(new File(entry.getPath()));
            } else {
                FileInputStream fileStream = new FileInputStream(new File(entry.getPath()));
                try {
                    inputStream = Cipher.decrypt(fileStream, entry.getKey());
                } finally {
                    // The raw file stream is closed here only if decrypt produced no stream,
                    // whether through null or an exception. Otherwise only the returned stream is
                    // closed below.
                    if (inputStream == null) fileStream.close();
                }
            }
            // A null stream is only logged, and the handler stays empty.
            if (inputStream != null) {
                try {
                    parser.parse(inputStream, handler);
                } finally {
                    inputStream.close();
                }
            }
            else Log.e("erreur inputStream", "null");

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public TextExtractHandler getHandler(){
        return handler;
    }
}
