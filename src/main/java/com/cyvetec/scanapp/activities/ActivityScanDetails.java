/*
 * Shows the details of a scanned certificate passed as a comma-separated string in the "data"
 * intent extra. initView reads name, NIC, expiry and verify link from fixed positions in that
 * string. The positions shift by one depending on whether the first part holds a Type, and partAt
 * turns any missing position into "" so short input leaves fields blank. Two tab buttons switch
 * between two content sections, and the web text opens WebViewActivity with the parsed title and
 * link.
 */
package com.cyvetec.scanapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetec.scanapp.R;
import com.cyvetec.scanapp.util.MyUtil;

public class ActivityScanDetails extends AppCompatActivity implements View.OnClickListener {

    private Button primaryBtn, secondaryBtn;
    private LinearLayout primaryLin, secondaryLin;
    private TextView openWebTv, nameTv, nicTv, expiryTv,typeTv;
    /**
     * Both are filled by initView and sent to WebViewActivity. They stay "" when there is no data,
     * and titleStr also stays "" for a typed certificate that is not MedicalFitness.
     */
    private String linkStr = "";
    private String titleStr = "";
    private TextView titleTv;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_result_activity);

        initView();
        setListeners();
    }

    public void initView() {

        toolbar = findViewById(R.id.toolbar);
        titleTv = toolbar.findViewById(R.id.title);
        titleTv.setText(getResources().getString(R.string.scan_details));
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow_black);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        primaryBtn = findViewById(R.id.primary_btn);
        secondaryBtn = findViewById(R.id.secondary_btn);
        primaryLin = findViewById(R.id.primary_lin);
        secondaryLin = findViewById(R.id.secondary_lin);
        openWebTv = findViewById(R.id.view_web);
        nameTv = findViewById(R.id.nameTv);
        nicTv = findViewById(R.id.nic_tv);
        expiryTv = findViewById(R.id.expiry_tv);
        typeTv = findViewById(R.id.typeTv);

        // With no extra, or a null one, every text view keeps its layout text and the link stays
        // empty.
        if (getIntent().hasExtra("data")) {
            if (getIntent().getStringExtra("data") != null) {
                String data = getIntent().getStringExtra("data");
                // Trace: "Type: Medical Fitness,Name: A,NIC #1,Expiry: X,Verify Link: L" splits
                // into five parts. Part 0 gives "MedicalFitness" after whitespace removal, the
                // name is "A", the NIC after '#' is "1", and the link part becomes "VerifyLink:L"
                // and then "L".
                String[] scannedResult = data.split(",");

                // A case-sensitive substring test anywhere in the first part, not only at its
                // start.
                if (scannedResult[0].contains("Type")) {
                    String[] typeArr = scannedResult[0].split(":");
                    String tempStr = partAt(typeArr, 1).replaceAll("\\s+", "");
                    Log.e("tempStr", tempStr);
                    // Only MedicalFitness sets the type text and title. Any other type leaves both
                    // at their defaults.
                    if (tempStr.equalsIgnoreCase("MedicalFitness")) {
                        typeTv.setText(getResources().getString(R.string.medical_certificate));
                        titleStr = getResources().getString(R.string.medical_certificate);
                    }
                    String[] nameArr = partAt(scannedResult, 1).split(":");
                    nameTv.setText(partAt(nameArr, 1).trim());
                    // The NIC part is split on '#' rather than ':', so the value is whatever
                    // follows the first '#'.
                    String[] nicArray = partAt(scannedResult, 2).split("#");
                    nicTv.setText(partAt(nicArray, 1).trim());
                    String[] expiryArray = partAt(scannedResult, 3).split(":");
                    expiryTv.setText(partAt(expiryArray, 1).trim());
                    // All whitespace is removed before the prefix is stripped. So "Verify Link:"
                    // with a space still matches, and any spaces inside the link are dropped too.
                    linkStr = partAt(scannedResult, 4).replaceAll("\\s+", "").replace("VerifyLink:", "");
                } else {
                    // Without a Type part, every field sits one position earlier and the
                    // certificate is labelled as training.
                    titleStr = getResources().getString(R.string.training_certificate);
                    typeTv.setText(getResources().getString(R.string.training_certificate));
                    String[] nameArr = partAt(scannedResult, 0).split(":");
                    nameTv.setText(partAt(nameArr, 1).trim());
                    String[] nicArray = partAt(scannedResult, 1).split("#");
                    nicTv.setText(partAt(nicArray, 1).trim());
                    String[] expiryArray = partAt(scannedResult, 2).split(":");
                    expiryTv.setText(partAt(expiryArray, 1).trim());
                    linkStr = partAt(scannedResult, 3).replaceAll("\\s+", "").replace("VerifyLink:", "");

                }
            }
        }

    }

    /**
     * Returns "" for a null array or an out-of-range index. For example, "Name" split on ':'
     * yields one element, so index 1 gives "" instead of throwing.
     */
    private static String partAt(String[] parts, int index) {
        return (parts != null && index >= 0 && index < parts.length) ? parts[index] : "";
    }

    public void setListeners() {
        primaryBtn.setOnClickListener(this);
        secondaryBtn.setOnClickListener(this);
        openWebTv.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.primary_btn:
                // The selected tab gets the black background and white text, and the other tab the
                // reverse. Only the matching section stays visible.
                primaryLin.setVisibility(View.VISIBLE);
                secondaryLin.setVisibility(View.GONE);
                primaryBtn.setBackgroundResource(R.drawable.black_shadow_bg);
                secondaryBtn.setBackgroundResource(R.drawable.white_shadow_bg);
                primaryBtn.setTextColor(MyUtil.getColor(this, R.color.white));
                secondaryBtn.setTextColor(MyUtil.getColor(this, R.color.black));
                break;

            case R.id.secondary_btn:

                primaryBtn.setBackgroundResource(R.drawable.white_shadow_bg);
                secondaryBtn.setBackgroundResource(R.drawable.black_shadow_bg);
                primaryBtn.setTextColor(MyUtil.getColor(this, R.color.black));
                secondaryBtn.setTextColor(MyUtil.getColor(this, R.color.white));
                secondaryLin.setVisibility(View.VISIBLE);
                primaryLin.setVisibility(View.GONE);
                break;

            case R.id.view_web:

                Intent intent = new Intent(this, WebViewActivity.class);
                // Either extra may be "" when the scan data was missing or short.
                intent.putExtra("title", titleStr);
                intent.putExtra("link", linkStr);
                startActivity(intent);
                break;
        }
    }
}
