/*
 * Shows a toolbar titled with the app name and five cards. Each card runs the same
 * camera-permission check and opens ScanActivity with no extras, so the scan screen cannot tell
 * which card started it. If the permission is missing, it is requested with code 44, and a grant
 * reported to onRequestPermissionsResult opens the scan screen. Selecting the toolbar's home item
 * closes this activity.
 */
package com.cyvetec.scanapp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetec.scanapp.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code matched in onRequestPermissionsResult to tell this camera request apart from
     * others.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 44;
    private CardView medicalScan;
    private CardView trainingScan;
    private CardView productScan;
    private CardView search_traning_using_cnic;
    private CardView search_medical_using_cnic;
    private Toolbar toolbar;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar =  findViewById(R.id.toolbar);
        // The title view is looked up inside the toolbar, and its text is set before the toolbar
        // becomes the support action bar.
        titleTv = toolbar.findViewById(R.id.title);
        titleTv.setText(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        medicalScan = findViewById(R.id.scan_medical_certificate);
        trainingScan = findViewById(R.id.scan_training_certificate);
        productScan = findViewById(R.id.scan_products);
        search_traning_using_cnic = findViewById(R.id.search_training_using_cnic);
        search_medical_using_cnic = findViewById(R.id.search_medical_using_cnic);
        medicalScan.setOnClickListener(this);
        trainingScan.setOnClickListener(this);
        productScan.setOnClickListener(this);
        search_traning_using_cnic.setOnClickListener(this);
        search_medical_using_cnic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All five cases run identical code, including the two search cards, so each tap only
        // leads to the permission check and then the scan screen.
        switch (v.getId()) {
            case R.id.scan_medical_certificate:
                if (checkIfPermGranted()) {
                    openScanScreen();
                } else {
                    requestPerm();
                }
                break;
            case R.id.scan_training_certificate:
                if (checkIfPermGranted()) {
                    openScanScreen();
                } else {
                    requestPerm();
                }
                break;
            case R.id.scan_products:
                if (checkIfPermGranted()) {
                    openScanScreen();
                } else {
                    requestPerm();
                }
                break;
            case R.id.search_training_using_cnic:
                if (checkIfPermGranted()) {
                    openScanScreen();
                } else {
                    requestPerm();
                }
                break;
            case R.id.search_medical_using_cnic:
                if (checkIfPermGranted()) {
                    openScanScreen();
                } else {
                    requestPerm();
                }
                break;
        }
    }

    /**
     * Starts ScanActivity with no extras, unlike HomeActivity's version, which sends a scan type.
     */
    public void openScanScreen() {
        Intent intent = new Intent(this, ScanActivity.class);
        startActivity(intent);
    }

    public boolean checkIfPermGranted() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when the permission is already held; otherwise it asks the system, and the
     * answer arrives asynchronously in onRequestPermissionsResult.
     */
    public void requestPerm() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial a rationale is due: it is shown, and the permission is asked
            // for again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                Toast.makeText(this, R.string.camera_permission_rationale, Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // An empty grant array (an interrupted request) or a denial leaves the user on
                // this screen with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openScanScreen();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishes this activity when the toolbar's home item is selected, returning to the
            // screen below it in the back stack.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
