/*
 * Downloads XML text, parses it into a DOM and reads element text. getXmlFromUrl feeds
 * getDomElement, which passes a null input on as null, so a failed download or parse reaches the
 * caller as a single null Document. getValue then reads the text of single tags under an element.
 */
package com.lorvelia.android.XMLParser;

import com.lorvelia.android.util.AppLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches an XML document and reads it through the DOM. Failures give null, never an exception.
 */
public class XMLParser {
    /**
     * Milliseconds, applied separately to connecting and to each read, so a slow but steady
     * download can take longer in total.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Blocking GET of the document text (UTF-8); null when the request fails.
     */
    public String getXmlFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                // Any status other than 200 gives null, the same result as a network failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The bytes are always decoded as UTF-8, whatever encoding the XML declaration or
                // response header names.
                return out.toString("UTF-8");
            } finally {
                // Runs on the early return for a bad status as well as after a full read.
                connection.disconnect();
            }
        } catch (Exception e) {
            AppLog.e("getXmlFromUrl " + url + ": " + e);
            return null;
        }
    }

    /**
     * A null input gives null without parsing, so the result of getXmlFromUrl can be passed in
     * directly.
     */
    public Document getDomElement(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            AppLog.e("getDomElement: " + e);
            return null;
        }
    }

    /**
     * Text of the first tag element inside item, or "" when there is none.
     */
    public String getValue(Element item, String tag) {
        // The search covers all descendants in document order, not only direct children, so a
        // nested tag of the same name can match.
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        // The text of every descendant is joined, with surrounding whitespace kept.
        return nodes.item(0).getTextContent();
    }
}
