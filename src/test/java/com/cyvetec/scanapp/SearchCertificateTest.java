/*
 * Drives the home screen's certificate search against the StubService rule. Each test launches the
 * app through StartApp, taps a grid tile, types a CNIC into the dialog that opens and waits for
 * the progress bar to hide. A success is read from the activity the home screen starts next, and a
 * failure from the dialog's message text.
 */
package com.cyvetec.scanapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.scanapp.activities.HomeActivity;
import com.cyvetec.scanapp.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchCertificateTest {
    @Rule
    public StubService stub = new StubService();
    private HomeActivity home;

    @Before
    public void launch() throws Exception {
        // The cast holds only while the manifest's launcher activity is HomeActivity.
        home = (HomeActivity) StartApp.launch();
    }

    /** Taps the tile, sends the CNIC from its dialog and waits for the reply. */
    private Dialog search(int tile, String cnic) throws InterruptedException {
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // The tile is picked by adapter position: these tests expect position 1 to search training
        // records and position 4 to search medical ones.
        grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.nic_et)).setText(cnic);
        dialog.findViewById(R.id.send_btn).performClick();
        View progressBar = dialog.findViewById(R.id.progressBar);
        // If the bar never hides, this gives up after five seconds without failing, so a stuck
        // request shows up as a failed assertion later.
        StubService.idleUntil(() -> progressBar.getVisibility() == View.GONE);
        return dialog;
    }

    private String message(Dialog dialog) {
        TextView msg = dialog.findViewById(R.id.msg_tv);
        // A hidden message reads as an empty string, so comparing it with a string resource
        // catches both wrong text and no text at all.
        return msg.getVisibility() == View.VISIBLE ? msg.getText().toString() : "";
    }

    @Test
    public void recordedCnicOpensItsCertificate() throws Exception {
        Dialog dialog = search(1, "3520212345671");
        Intent training = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), training.getComponent().getClassName());
        assertEquals(home.getString(R.string.training_certificate), training.getStringExtra("title"));
        assertEquals("https://certificates.example/training/3520212345671", training.getStringExtra("link"));
        assertFalse(dialog.isShowing());

        // getNextStartedActivity takes intents off a queue in order, so the next call returns this
        // search's intent rather than the training one again.
        search(4, "6110155555553");
        Intent medical = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.medical_certificate), medical.getStringExtra("title"));
        assertEquals("https://certificates.example/medical/6110155555553", medical.getStringExtra("link"));
    }

    @Test
    public void dialogShowsWhyNothingOpened() throws Exception {
        // Recorded for a medical certificate only.
        assertEquals(home.getString(R.string.no_record_found), message(search(1, "6110155555553")));
        assertEquals(home.getString(R.string.please_enter_valid_cnic), message(search(4, "")));

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the search is expected to show a message, and the null assertion
        // checks that none of this test's three searches started an activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(home.getString(R.string.internet_connection_not_available), message(search(1, "3520212345671")));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
