/*
 * Opens downloaded issues in their viewers. Host.open buys the item, restarts MainActivity, taps
 * the item to start its download, waits until its progress reaches 101 and taps again, returning
 * the intent of the viewer the loaded file opens.
 */
package com.velreren.android.avtostop_press.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.android.avtostop_press.EpubViewerActivity;
import com.velreren.android.avtostop_press.PDFViewAct;
import com.velreren.android.avtostop_press.dialogs.ChooseOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * The first child of android.R.id.content is the root of the layout the activity set.
     */
    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void answer(PDFViewAct viewer, int button) {
        // Idling first lets the ChooseOption fragment tagged "choose" be committed before it is
        // looked up; idling after the click runs what the answer starts.
        shadowOf(Looper.getMainLooper()).idle();
        ChooseOption choose = (ChooseOption) viewer.getSupportFragmentManager().findFragmentByTag("choose");
        ((AlertDialog) choose.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEpubShowsItsChaptersInSpineOrder() throws Exception {
        Intent intent = Host.open(2);
        // Position 2 is the Book, so its loaded file must open in EpubViewerActivity.
        assertEquals(EpubViewerActivity.class.getName(), intent.getComponent().getClassName());
        WebView web = (WebView) content(Robolectric.buildActivity(EpubViewerActivity.class, intent).setup().get());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The chapters arrive as the data of the last loadDataWithBaseURL call, and Chapter 1 must
        // come before Chapter 2.
        assertTrue(html.contains("Chapter 1"));
        assertTrue(html.indexOf("Chapter 1") < html.indexOf("Chapter 2"));
    }

    @Test
    public void aPdfAsksFirstThenShowsItsPagesOrCloses() throws Exception {
        Intent intent = Host.open(0);
        PDFViewAct viewer = Robolectric.buildActivity(PDFViewAct.class, intent).setup().get();
        answer(viewer, DialogInterface.BUTTON_POSITIVE);
        ViewGroup pages = (ViewGroup) ((ViewGroup) content(viewer)).getChildAt(0);
        assertEquals("Pages: 2", ((TextView) pages.getChildAt(0)).getText().toString());
        // A "Pages: 2" header followed by one image per page gives 3 children.
        assertEquals(3, pages.getChildCount());
        assertNotNull(((ImageView) pages.getChildAt(1)).getDrawable());

        PDFViewAct declined = Robolectric.buildActivity(PDFViewAct.class, intent).setup().get();
        answer(declined, DialogInterface.BUTTON_NEGATIVE);
        // Declining the question must finish the viewer.
        assertTrue(declined.isFinishing());
    }
}
