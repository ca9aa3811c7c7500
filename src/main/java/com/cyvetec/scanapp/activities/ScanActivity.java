/*
 * Runs a camera preview on a SurfaceView, tries to decode a QR code from every preview frame, then
 * hands the first decoded text to ActivityScanDetails and closes. The surface callbacks own the
 * camera: surfaceCreated opens it and registers this activity as the preview callback.
 * surfaceDestroyed and onPause both free it through releaseCamera, which does nothing the second
 * time because it nulls the field. The scanned flag and the shared QRCodeReader are the only state
 * carried from one frame to the next.
 */
package com.cyvetec.scanapp.activities;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.cyvetec.scanapp.R;
import com.cyvetec.scanapp.util.MyUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * @desc
 * Shows the camera preview and opens the scan details with the text of the first QR code found
 * */
public class ScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Toolbar toolbar;
    private TextView titleTv;
    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Read once when the camera opens; onPreviewFrame relies on it to give every frame's width and
     * height.
     */
    private Camera.Size previewSize;
    private QRCodeReader qrCodeReader = new QRCodeReader();
    /**
     * Set by the first successful decode, so later frames that still arrive before the camera is
     * released start no second details screen.
     */
    private boolean scanned = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        toolbar = findViewById(R.id.toolbar);
        titleTv = toolbar.findViewById(R.id.title);
        // A missing or unknown SCAN_TYPE extra falls through to the app name as the title.
        String scanType = getIntent().getStringExtra(HomeActivity.SCAN_TYPE);
        if (HomeActivity.SCAN_TRAINING.equals(scanType)) {
            titleTv.setText(getResources().getString(R.string.scan_training_certificate));
        } else if (HomeActivity.SCAN_MEDICAL.equals(scanType)) {
            titleTv.setText(getResources().getString(R.string.scan_medical_certificate));
        } else {
            titleTv.setText(getResources().getString(R.string.app_name));
        }
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow_black);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        surfaceView = findViewById(R.id.surface_view);
        // The camera is opened only once the surface exists, in surfaceCreated.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() gives the first back-facing camera, or null when there is none. A null
            // here fails at getParameters and lands in the catch, where releaseCamera then has
            // nothing to free.
            camera = Camera.open();
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            // Registered before startPreview, so the very first preview frame already reaches
            // onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Frees a camera that opened but could not start, so the device camera is not left
            // held.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * @desc
     * Decodes a preview frame (NV21: its first width x height bytes are the luminance)
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanned) {
            return;
        }
        // Only the luminance plane is read. The crop covers the whole preview from 0,0, and false
        // means the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            // decode throws a ReaderException (NotFoundException, ChecksumException or
            // FormatException) when the frame holds no readable code, so the lines after it run
            // only on success.
            String text = qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            scanned = true;
            MyUtil.showLog("scanned", text);
            Intent intent = new Intent(this, ActivityScanDetails.class);
            intent.putExtra("data", text);
            startActivity(intent);
            // Finishing closes this screen; onPause and surfaceDestroyed then release the camera.
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            // Runs after every attempt, found or not, so no reader state carries over to the next
            // frame.
            qrCodeReader.reset();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no further frame reaches onPreviewFrame
            // during teardown.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow just closes this screen, returning to whatever started
                // it.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
