/*
 * Robolectric tests of the home grid. Each test starts from StartApp.launch(), cast to
 * HomeActivity, taps tiles by adapter position, then checks what the activity started through the
 * shadow's recorded intents, toasts and dialogs. The positions used map 0 and 3 to the two scan
 * tiles, 5 to register, 8 to the web page, and 2, 6 and 7 to tiles that only show a coming-soon
 * dialog. Permission flows are driven by hand: a denial is fed back as the result of the recorded
 * permission-request intent, and a grant by calling onRequestPermissionsResult directly.
 */
package com.cyvetec.scanapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvetec.scanapp.activities.HomeActivity;
import com.cyvetec.scanapp.activities.ScanActivity;
import com.cyvetec.scanapp.activities.WebViewActivity;
import com.cyvetec.scanapp.constants.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity home;

    @Before
    public void launch() throws Exception {
        home = (HomeActivity) StartApp.launch();
    }

    /**
     * findViewHolderForAdapterPosition returns null for an item that is not laid out, so this
     * relies on all nine tiles being on screen, as the first test checks.
     */
    private View tile(int position) {
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void launcherShowsNineTitledTiles() {
        // Expected titles in adapter order: entry i must match the tile at position i.
        int[] titles = {R.string.scan_training_certificate, R.string.search_training_certificate,
                R.string.scan_product_label, R.string.scan_medical_certificate, R.string.search_medical_certificate,
                R.string.register, R.string.scan_halal_certificate, R.string.search_halal_certificate,
                R.string.visit_web_page};
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // The child count equals the tile count only while every tile fits in the laid-out grid.
        assertEquals(9, grid.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView name = tile(i).findViewById(R.id.name);
            assertEquals(home.getString(titles[i]), name.getText().toString());
        }
    }

    @Test
    public void scanTilesOpenScanScreenThroughCameraPermission() {
        tile(0).performClick();
        // Without the permission, the tap asks for it instead of opening the scan screen.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS, which receiveResult answers below.
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // Denied once: the next tap explains why and asks again.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        // With the rationale flag set, the next tap must show the rationale toast and then ask
        // again.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        tile(0).performClick();
        assertEquals(home.getString(R.string.camera_permission_rationale), ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant goes straight to the callback with the latest request's code, and the activity
        // then goes on to open the scan screen.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(HomeActivity.SCAN_TRAINING, scan.getStringExtra(HomeActivity.SCAN_TYPE));

        // The permission is now granted, so the medical tile starts ScanActivity at once, carrying
        // the medical type.
        tile(3).performClick();
        assertEquals(HomeActivity.SCAN_MEDICAL, shadowOf(home).getNextStartedActivity().getStringExtra(HomeActivity.SCAN_TYPE));
    }

    @Test
    public void visitWebShowsBaseUrlInWebView() {
        tile(8).performClick();
        // The tile and the visit_web view each start a WebViewActivity with the same title and
        // URL, so the loop checks the two recorded intents in turn.
        home.findViewById(R.id.visit_web).performClick();
        for (int i = 0; i < 2; i++) {
            Intent visit = shadowOf(home).getNextStartedActivity();
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, visit).setup().get();
            TextView title = web.findViewById(R.id.title);
            assertEquals(home.getString(R.string.our_web_page), title.getText().toString());
            // The WebView shadow reports the URL that was passed to loadUrl.
            assertEquals(home.getString(R.string.base_url), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
            web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void registerTileViewsTheFormOrToastsWhenNothingCan() {
        tile(5).performClick();
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form.getAction());
        assertEquals(Uri.parse(AppConstants.REGISTER_FORM_URL), form.getData());
        assertEquals("https", form.getData().getScheme());

        // From here, startActivity throws ActivityNotFoundException when nothing resolves the
        // intent, so the same tap must fall back to the toast.
        shadowOf((Application) home.getApplication()).checkActivities(true);
        tile(5).performClick();
        assertEquals("Unable to register at this moment, please contact admin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comingSoonTilesShowADialogThatItsButtonCloses() {
        // Each coming-soon tile must open its own dialog; getLatestDialog picks the one just
        // shown.
        for (int position : new int[]{2, 6, 7}) {
            tile(position).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(home.getString(R.string.coming_soon), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            dialog.findViewById(R.id.close_btn).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
