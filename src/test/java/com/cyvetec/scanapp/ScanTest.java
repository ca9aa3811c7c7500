/*
 * Robolectric tests that follow a QR code from the camera to the details and web screens.
 * openCamera fires the surface callbacks the fake SurfaceView holder collected, which opens the
 * camera in ScanActivity. frame builds an NV21 preview frame at the camera's preview size,
 * optionally with a QR code drawn into its luminance plane, and the camera shadow delivers it to
 * the activity. Details screens are built from the scan's intent or from a hand-made one and
 * checked field by field. The last test drives the camera-permission flow through MainActivity's
 * cards.
 */
package com.cyvetec.scanapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.scanapp.activities.ActivityScanDetails;
import com.cyvetec.scanapp.activities.HomeActivity;
import com.cyvetec.scanapp.activities.MainActivity;
import com.cyvetec.scanapp.activities.ScanActivity;
import com.cyvetec.scanapp.activities.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Comma-separated Key:value pairs; the details screen is expected to show the name, NIC and
     * expiry values and to open the VerifyLink value.
     */
    private static final String TRAINING = "Name:Ali Raza,NIC#35202-1234567-1,Expiry:31-12-2027,"
            + "VerifyLink:https://certificates.example/training/3520212345671";

    /** Makes the surface that Android would, which opens the camera; returns it. */
    private static Camera openCamera(ScanActivity scan) {
        SurfaceView surfaceView = scan.findViewById(R.id.surface_view);
        // The fake holder only collects callbacks, so surfaceCreated, which opens the camera, has
        // to be called here.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
        // ScanActivity exposes no getter, so the camera is read from its private field by
        // reflection.
        return ReflectionHelpers.getField(scan, "camera");
    }

    /** A camera preview frame in NV21: the luminance plane, then the colour plane. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 takes 1.5 bytes per pixel. A 320x240 preview needs 115200 bytes, of which the first
        // 76800 are luminance.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 in the colour plane is neutral, and 255 in the luminance plane gives the code a
        // white background.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        if (text != null) {
            // The code is drawn as the largest square that fits, in the top-left corner.
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Rows are width bytes apart; a dark module becomes luminance 0 and a light
                    // one 255.
                    frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return frame;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedTrainingCertificateShowsItsDetailsAndLink() throws Exception {
        HomeActivity home = (HomeActivity) StartApp.launch();
        // Granting first lets the tile tap start ScanActivity without a permission request.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Built from the intent the tile started, so the scan type extra reaches the title.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(home.getString(R.string.scan_training_certificate), text(scan, R.id.title));

        Camera camera = openCamera(scan);
        // One frame holding the code must be enough to start the details screen and finish the
        // scan screen.
        shadowOf(camera).invokePreviewCallback(frame(camera, TRAINING));
        Intent scanned = shadowOf(scan).getNextStartedActivity();
        assertEquals(TRAINING, scanned.getStringExtra("data"));
        assertTrue(scan.isFinishing());

        // Built from the scan's own intent, whose "data" extra is the decoded text; with no Type
        // key in it, the training type is expected.
        ActivityScanDetails details = Robolectric.buildActivity(ActivityScanDetails.class, scanned).setup().get();
        assertEquals("Ali Raza", text(details, R.id.nameTv));
        assertEquals("35202-1234567-1", text(details, R.id.nic_tv));
        assertEquals("31-12-2027", text(details, R.id.expiry_tv));
        assertEquals(home.getString(R.string.training_certificate), text(details, R.id.typeTv));
        // The secondary button must hide the primary panel.
        details.findViewById(R.id.secondary_btn).performClick();
        assertEquals(View.GONE, details.findViewById(R.id.primary_lin).getVisibility());
        // view_web must open WebViewActivity on the text's VerifyLink value.
        details.findViewById(R.id.view_web).performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://certificates.example/training/3520212345671", web.getStringExtra("link"));
    }

    @Test
    public void frameWithoutCodeIsIgnoredAndPauseReleasesCamera() throws Exception {
        // Built with no intent extras, so the title falls back to the app name.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = controller.get();
        assertEquals(scan.getString(R.string.app_name), text(scan, R.id.title));
        Camera camera = openCamera(scan);
        // A blank white frame holds no code: the decode failure is swallowed and nothing starts.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertNull(shadowOf(scan).getNextStartedActivity());
        // Pausing alone must release the camera, without waiting for the surface to be destroyed.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void medicalScanDetailsAndPanels() {
        // A Type value of Medical Fitness selects the medical certificate type on the details
        // screen.
        Intent scanned = new Intent().putExtra("data", "Type:Medical Fitness,Name:Sara Khan,NIC#61101-5555555-3,"
                + "Expiry:01-06-2027,VerifyLink:https://certificates.example/medical/6110155555553");
        ActivityScanDetails details = Robolectric.buildActivity(ActivityScanDetails.class, scanned).setup().get();
        assertEquals(details.getString(R.string.medical_certificate), text(details, R.id.typeTv));
        assertEquals("Sara Khan", text(details, R.id.nameTv));
        assertEquals("61101-5555555-3", text(details, R.id.nic_tv));
        assertEquals("01-06-2027", text(details, R.id.expiry_tv));

        // Switching to the secondary panel and back must show the primary panel and hide the
        // secondary one.
        details.findViewById(R.id.secondary_btn).performClick();
        details.findViewById(R.id.primary_btn).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.primary_lin).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.secondary_lin).getVisibility());
        details.findViewById(R.id.view_web).performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        // The web screen's title carries the certificate type.
        assertEquals(details.getString(R.string.medical_certificate), web.getStringExtra("title"));
        assertEquals("https://certificates.example/medical/6110155555553", web.getStringExtra("link"));
    }

    @Test
    public void mainActivityCardsOpenScanScreenThroughCameraPermission() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first card tap without the camera permission only requests it.
        main.findViewById(R.id.search_medical_using_cnic).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // Denied once: the next tap asks again.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        // After one denial with the rationale flag set, another card asks again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        main.findViewById(R.id.scan_training_certificate).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant goes straight to the callback with the latest request's code, which then opens
        // the scan screen.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once granted, the products card opens the scan screen without asking.
        main.findViewById(R.id.scan_products).performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Up on the main screen finishes it.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(main.isFinishing());
    }
}
