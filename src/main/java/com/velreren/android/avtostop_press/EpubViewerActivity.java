/*
 * Opens the file named by the "filename" extra as a zip archive. META-INF/container.xml gives the
 * path of the package document. Its manifest maps item ids to hrefs, and its spine gives the
 * chapter order. The chapters are joined into one HTML string for a WebView. Any failure along the
 * way is logged and shown as an "Error!" toast, and the WebView stays empty.
 */
package com.velreren.android.avtostop_press;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.HashMap;
import java.util.Scanner;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Shows a downloaded EPUB (extra "filename"): its chapters in the order of the package file's
 * spine, one after another in a WebView.
 */
public class EpubViewerActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        try (ZipFile book = new ZipFile(ListFiles.getFile(this, getIntent().getStringExtra("filename")))) {
            // Only the first rootfile entry is used.
            Element rootfile = (Element) parse(book, "META-INF/container.xml").getElementsByTagName("rootfile").item(0);
            String opf = rootfile.getAttribute("full-path");
            // Keeps the folder part of the package path: "OEBPS/content.opf" gives "OEBPS/". A
            // path without a slash gives "", because lastIndexOf returns -1 and the substring then
            // ends at 0.
            String base = opf.substring(0, opf.lastIndexOf('/') + 1);
            Document pkg = parse(book, opf);
            HashMap<String, String> hrefs = new HashMap<>();
            NodeList items = pkg.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
            }
            StringBuilder html = new StringBuilder();
            // The itemref elements come in document order, which is the spine's reading order.
            // Each idref is resolved to an href through the manifest map, relative to base.
            NodeList spine = pkg.getElementsByTagName("itemref");
            for (int i = 0; i < spine.getLength(); i++) {
                String href = hrefs.get(((Element) spine.item(i)).getAttribute("idref"));
                Scanner chapter = new Scanner(book.getInputStream(book.getEntry(base + href)), "UTF-8");
                // The "\A" delimiter matches only at the start of the input, so next() returns the
                // whole chapter as one string.
                html.append(chapter.useDelimiter("\\A").next());
                chapter.close();
            }
            // With a null base URL, relative links in the chapters, such as images or stylesheets,
            // are not resolved against the book's entries.
            webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        } catch (Exception e) {
            Log.e("Epub", "cannot open", e);
            Toast.makeText(this, "Error!", Toast.LENGTH_LONG).show();
        }
    }

    private static Document parse(ZipFile book, String name) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(book.getInputStream(book.getEntry(name)));
    }
}
