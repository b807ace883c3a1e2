/*
 * Puts a vertical LinearLayout inside a ScrollView. It fills that layout with a page count label
 * followed by one ImageView per PDF page, each page rendered by PdfRenderer from the downloaded
 * file. Without "c_switch" the document is shown at once. With it, ChooseOption asks first, and
 * its answer comes back through onOptionChoose.
 */
package com.velreren.android.avtostop_press;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.android.avtostop_press.dialogs.ChooseOption;

import java.io.IOException;

/**
 * Shows the pages of a downloaded PDF (extra "filename"). With the extra "c_switch" it first asks
 * through ChooseOption: yes shows the document, no closes the viewer.
 */
public class PDFViewAct extends ActionBarActivity implements ChooseOption.ChooseOptionListener {

    /**
     * The container that showDocument appends the count label and the page images to.
     */
    private LinearLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        setContentView(scroll);
        String filename = getIntent().getStringExtra("filename");
        if (!getIntent().getBooleanExtra("c_switch", false)) {
            showDocument(filename);
        } else if (savedInstanceState == null) {
            ChooseOption.newInstance(filename).show(getSupportFragmentManager(), "choose");
        }
    }

    @Override
    public void onOptionChoose(DialogFragment dialog, Boolean choice, String Filename) {
        if (choice) {
            showDocument(Filename);
        } else {
            finish();
        }
    }

    /**
     * Renders every page up front and keeps every bitmap in memory.
     */
    private void showDocument(String filename) {
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(
                    ListFiles.getFile(this, filename), ParcelFileDescriptor.MODE_READ_ONLY));
            TextView count = new TextView(this);
            count.setText(getString(R.string.pages, renderer.getPageCount()));
            pages.addView(count);
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The bitmap gets one pixel per page unit at the page's own size.
                // setAdjustViewBounds then keeps the page's aspect ratio when the image is scaled
                // to the width.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                // A new ARGB_8888 bitmap starts transparent and render draws only the page
                // content, so the white fill gives the page its paper background.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows one open page at a time, so each page is closed before the
                // next is opened.
                page.close();
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                pages.addView(image);
            }
            renderer.close();
        } catch (IOException e) {
            Log.e("PDF", "cannot open", e);
            Toast.makeText(this, "Error!", Toast.LENGTH_LONG).show();
        }
    }
}
