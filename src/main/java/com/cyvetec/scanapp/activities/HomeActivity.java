/*
 * Builds the home screen: a three-column grid of nine category cards and a link that opens the web
 * page. It also holds public actions: a camera-permission flow that ends in ScanActivity, a search
 * dialog that takes an identifier and queries a server page, a coming-soon dialog, and a web page
 * view. The search dialog's views are kept in fields so that searchCertificate's background task
 * can show progress, lock and unlock the buttons, and report results in the same dialog. A reply
 * that is a valid URL closes the dialog and opens WebViewActivity; any other reply is shown in the
 * dialog's message line.
 */
package com.cyvetec.scanapp.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetec.scanapp.R;
import com.cyvetec.scanapp.adapter.AdapterForCategories;
import com.cyvetec.scanapp.api.HalalAppAPI;
import com.cyvetec.scanapp.constants.AppConstants;
import com.cyvetec.scanapp.model.ModelForHoeCategories;
import com.cyvetec.scanapp.recyclerview.GridRecyclerView;
import com.cyvetec.scanapp.util.GridSpacingItemDecoration;
import com.cyvetec.scanapp.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc
 * This screen will be used to display all available categories to user
 * */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on a result
     * carrying this same value.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 44;
    private Toolbar toolbar;
    private TextView visitWebTv;
    /**
     * Holds nine cards, and layoutManager holds a GridLayoutManager, which is a
     * LinearLayoutManager subclass, so the field type accepts it.
     */
    private GridRecyclerView recyclerView;
    private AdapterForCategories adapter;
    private List<ModelForHoeCategories> categoriesList;
    private LinearLayoutManager layoutManager;

    /**
     * Key of the Intent extra that carries scanType to ScanActivity in openScanScreen.
     */
    public static String SCAN_TYPE = "scan_type";
    /**
     * Sent as the SCAN_TYPE extra; it starts empty and, being public, can be set from outside this
     * class before openScanScreen runs.
     */
    public String scanType = "";
    public static String SCAN_TRAINING = "scan_training";
    public static String SCAN_MEDICAL = "scan_medical";

    /**
     * Chooses the search dialog's title and server page, compared case-insensitively. "training"
     * gives the training title and page. "medical" gives the medical ones. Any other value,
     * including the initial "", shows the medical title, and then Send only hides the message line
     * after the network check.
     */
    public String type = "";

    //dialog component
    private Dialog dialog;
    /**
     * These views, with dialog, are assigned by each showSearchDialog call and read later by
     * searchCertificate's callbacks. So a search still running updates whichever dialog was opened
     * last.
     */
    private ProgressBar progressBar;
    private Button sendBtn;
    private Button cancelBtn;
    private TextView msgTv;
    private AppCompatEditText CNIC_ET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        visitWebTv = findViewById(R.id.visit_web);
        recyclerView = findViewById(R.id.recyclerView);

        //adding list items
        categoriesList = new ArrayList<>();
        // Each index from 0 to 8 gets its own branch, so all nine models are filled and the id
        // always equals the list position; with 3 columns they form 3 rows.
        for (int i = 0; i < 9; i++) {
            ModelForHoeCategories model = new ModelForHoeCategories();
            if (i == 0) {//Scan training certificate
                model.setId(i);
                model.setTitle(getResources().getString(R.string.scan_training_certificate));
                model.setImage(R.drawable.ic_qr_code);
                model.setType(AppConstants.SCAN);
                model.setColor(MyUtil.getColor(this, R.color.card_0));
            } else if (i == 1) {//Search training certificate
                model.setId(i);
                model.setTitle(getResources().getString(R.string.search_training_certificate));
                model.setImage(R.drawable.ic_job);
                model.setType(AppConstants.SEARCH);
                model.setColor(MyUtil.getColor(this, R.color.card_0));
            } else if (i == 2) {//Scan Product label
                model.setId(i);
                model.setTitle(getResources().getString(R.string.scan_product_label));
                model.setImage(R.drawable.ic_qr_code);
                model.setType(AppConstants.SCAN);
                model.setColor(MyUtil.getColor(this, R.color.card_2));
            } else if (i == 3) {//Scan Medical certificate
                model.setId(i);
                model.setTitle(getResources().getString(R.string.scan_medical_certificate));
                model.setImage(R.drawable.ic_qr_code);
                model.setType(AppConstants.SCAN);
                model.setColor(MyUtil.getColor(this, R.color.card_3));
            } else if (i == 4) {//Search Medical certificate
                model.setId(i);
                model.setTitle(getResources().getString(R.string.search_medical_certificate));
                model.setImage(R.drawable.ic_job);
                model.setType(AppConstants.SEARCH);
                model.setColor(MyUtil.getColor(this, R.color.card_3));
            } else if (i == 5) {//Register
                model.setId(i);
                model.setTitle(getResources().getString(R.string.register));
                model.setImage(R.drawable.ic_browser);
                model.setType(AppConstants.REGISTER);
                model.setColor(MyUtil.getColor(this, R.color.card_5));
            } else if (i == 6) {//Scan Halal certificate
                model.setId(i);
                model.setTitle(getResources().getString(R.string.scan_halal_certificate));
                model.setImage(R.drawable.ic_qr_code);
                model.setType(AppConstants.SCAN);
                model.setColor(MyUtil.getColor(this, R.color.card_7));
            } else if (i == 7) {//Search Halal certificate
                model.setId(i);
                model.setTitle(getResources().getString(R.string.search_halal_certificate));
                model.setImage(R.drawable.ic_job);
                model.setType(AppConstants.SEARCH);
                model.setColor(MyUtil.getColor(this, R.color.card_7));
            } else if (i == 8) {//Visit web page
                model.setId(i);
                model.setTitle(getResources().getString(R.string.visit_web_page));
                model.setImage(R.drawable.ic_monitor);
                model.setType(AppConstants.VISIT);
                model.setColor(MyUtil.getColor(this, R.color.card_8));
            }
            categoriesList.add(model);
        }

        //creating adapter
        adapter = new AdapterForCategories(this, categoriesList);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Three spans to match the layout manager, with a 2 dp gap converted to pixels for this
        // screen.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, MyUtil.dpToPx(2, this), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Runs after setAdapter, because runLayoutAnimation calls getAdapter() on the view.
        runLayoutAnimation(recyclerView, AppConstants.gridAnimationArray[0]);
        visitWebTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the web-page link is wired to this listener here; any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.visit_web:
                visitWebsite();
                break;
        }
    }

    /**
     * @return void
     * @desc
     * Called when we need to open scan screen
     */
    public void openScanScreen() {
        // When the permission is missing, the scan screen opens only after the user grants it,
        // through onRequestPermissionsResult calling back into this method.
        if (checkIfPermGranted()) {
            Intent intent = new Intent(this, ScanActivity.class);
            // scanType is read at call time, so it must be set before this call for ScanActivity
            // to receive it.
            intent.putExtra(SCAN_TYPE, scanType);
            startActivity(intent);
        } else {
            requestPerm();
        }
    }

    /**
     * @return boolean
     * @desc
     * Called when we need to check wether permission granted or not
     */
    public boolean checkIfPermGranted() {
        // Only an explicit PERMISSION_GRANTED counts; any other result returns false.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return void
     * @desc
     * Visit our website
     */
    public void visitWebsite() {
        // Uses the same "title" and "link" extra keys that a successful certificate search passes
        // to WebViewActivity.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getResources().getString(R.string.our_web_page));
        intent.putExtra("link", getResources().getString(R.string.base_url));
        startActivity(intent);
    }

    /**
     * @return void
     * @desc
     * Called when we need to request camera permission to the user
     */
    public void requestPerm() {
        // Checks again, so a call made while the permission is already held asks for nothing, and
        // no result callback follows.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial the system says a rationale is due: it is shown, and the
            // permission is asked for again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                Toast.makeText(this, R.string.camera_permission_rationale, Toast.LENGTH_LONG).show();
            }
            // The request is asynchronous; the user's answer arrives later in
            // onRequestPermissionsResult with request code 44.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    //On permission request received
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // An empty result array, which Android gives when the request is interrupted, and
                // a denial both fall through without any action.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openScanScreen();
                }
                break;
        }
    }

    /**
     * @return void
     * @desc
     * Called when we need to ask user to enter his nic for search user certificate
     */
    public void showSearchDialog() {//Displayed when user want to search
        // Each call builds a new dialog and stores it in the shared field, replacing any earlier
        // one.
        dialog = new Dialog(this, R.style.Theme_Dialog);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both flags false, neither Back nor a tap outside closes the dialog; only the cancel
        // button or a successful search dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.popup_feedback);
        TextView title = dialog.findViewById(R.id.title);
        if (type.equalsIgnoreCase("training")) {
            title.setText(getResources().getString(R.string.training_certificate));
        } else {
            title.setText(getResources().getString(R.string.medical_certificate));
        }
        progressBar = dialog.findViewById(R.id.progressBar);
        sendBtn = dialog.findViewById(R.id.send_btn);
        cancelBtn = dialog.findViewById(R.id.cancel_btn);
        msgTv = dialog.findViewById(R.id.msg_tv);
        CNIC_ET = dialog.findViewById(R.id.nic_et);

        //allow only alphanumeric characters and '-'
        InputFilter filter = new InputFilter() {
            // Checks each inserted character; one that is neither a letter or digit (in Java's
            // Unicode sense) nor '-' makes it return "", which drops the whole insertion.
            // Returning null keeps the text as typed. Example: pasting "12-AB" is kept, while
            // pasting "12 34" adds nothing, because of the space.
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("-")) {
                        return "";
                    }
                }
                return null;
            }
        };
        CNIC_ET.setFilters(new InputFilter[]{filter});

        //handling click
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is reported in the message line and no request is made.
                if (CNIC_ET.getText().toString().isEmpty()) {
                    msgTv.setText(getResources().getString(R.string.please_enter_valid_cnic));
                    msgTv.setVisibility(View.VISIBLE);
                } else {
                    msgTv.setVisibility(View.INVISIBLE);
                    // Connectivity is checked first; when it fails, only the message line changes.
                    if (MyUtil.isNetworkAvailable(HomeActivity.this)) {
                        if (type.equalsIgnoreCase("training")) {
                            // The query URL is base_url + "admin/certificate.php?cnic=" + the
                            // typed text; for input "12-AB" the tail is
                            // "certificate.php?cnic=12-AB". The same string is built again for the
                            // request after it passes the URL check.
                            if (MyUtil.isURLValid(getResources().getString(R.string.base_url) + "admin/certificate.php?cnic=" + CNIC_ET.getText().toString())) {
                                MyUtil.hideKeyboardFrom(HomeActivity.this, CNIC_ET);
                                searchCertificate(getResources().getString(R.string.base_url) + "admin/certificate.php?cnic=" + CNIC_ET.getText().toString(), "training");
                            } else {
                                msgTv.setVisibility(View.VISIBLE);
                                msgTv.setText(getResources().getString(R.string.invalid_url));
                            }
                        } else if (type.equalsIgnoreCase("medical")) {
                            // Same flow as the training branch, but it queries "admin/medical.php"
                            // and tags the search as "medical".
                            if (MyUtil.isURLValid(getResources().getString(R.string.base_url) + "admin/medical.php?cnic=" + CNIC_ET.getText().toString())) {
                                MyUtil.hideKeyboardFrom(HomeActivity.this, CNIC_ET);
                                searchCertificate(getResources().getString(R.string.base_url) + "admin/medical.php?cnic=" + CNIC_ET.getText().toString(), "medical");
                            } else {
                                msgTv.setVisibility(View.VISIBLE);
                                msgTv.setText(getResources().getString(R.string.invalid_url));
                            }
                        }
                    } else {
                        msgTv.setText(getResources().getString(R.string.internet_connection_not_available));
                        msgTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        //handling cancel button click
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing does not clear the view fields; they keep pointing at this dialog
                // until the next showSearchDialog call.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * @return void
     * @desc
     * Called when we need to display coming soon dialog
     */
    public void showComingSoonDialog() {//Displayed when we need to show coming soon
        // Uses a local Dialog rather than the field, so it leaves the search dialog and its views
        // untouched; unlike the search dialog, Back and outside taps close it.
        Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.pop_up_reg);
        Button closeBtn = dialog.findViewById(R.id.close_btn);
        //handling close button click
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    //Run layout animation on items
    @SuppressLint("WrongConstant")
    private void runLayoutAnimation(final RecyclerView recyclerView, int type) {
        // Loads the animation resource given by type, attaches it, and forces a rebind with
        // notifyDataSetChanged so that scheduleLayoutAnimation plays on the next layout pass. The
        // adapter must already be set, or getAdapter() returns null.
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, type);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * @param url request url
     * @param searchType "training" or "medical"
     * @return void
     * @desc
     * Used to search certificate using web service
     */
    private void searchCertificate(String url, String searchType) {
        // onPreExecute and onPostExecute run on the main thread and touch the dialog views; only
        // doInBackground runs off it, where it performs the network request.
        new AsyncTask<Void, Void, Void>() {
            // If the request throws, this stays "", and the dialog reports a network error.
            public String apiResponse = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The null checks allow this task to run even when showSearchDialog has not
                // assigned the view fields.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (cancelBtn != null) {
                    // Both buttons stay disabled for the whole request, so the same dialog can't
                    // start a second search or be cancelled until the reply is handled.
                    cancelBtn.setEnabled(false);
                }
                if (sendBtn != null) {
                    sendBtn.setEnabled(false);
                }
                MyUtil.showLog("URL", url);
            }

            @Override
            protected Void doInBackground(Void... args) {
                // The request runs here, off the main thread; any exception it throws is printed
                // and leaves apiResponse empty.
                HalalAppAPI objAPI = new HalalAppAPI(HomeActivity.this);
                try {
                    apiResponse = objAPI.makeAPIRequest(url);
                    Log.e("apiResponse", "" + apiResponse);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void args) {
                // The buttons and progress bar are restored first, so every reply branch below
                // leaves the dialog usable again.
                try {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (cancelBtn != null) {
                        cancelBtn.setEnabled(true);
                    }
                    if (sendBtn != null) {
                        sendBtn.setEnabled(true);
                    }
                    // The reply is trimmed only for this check: a reply of "0", with or without
                    // surrounding whitespace, means no record was found.
                    if (apiResponse.trim().equalsIgnoreCase("0")) {
                        if (msgTv != null) {
                            msgTv.setVisibility(View.VISIBLE);
                            msgTv.setText(getResources().getString(R.string.no_record_found));
                        }
                    } else {
                        // Only a reply that passes MyUtil.isURLValid leads on; it closes the
                        // dialog and becomes the "link" shown in WebViewActivity.
                        if (MyUtil.isURLValid(apiResponse)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                            // The title comes from searchType passed at call time, not from the
                            // type field, which a later dialog may have changed.
                            if (searchType.equalsIgnoreCase("medical")) {
                                intent.putExtra("title", getResources().getString(R.string.medical_certificate));
                            } else {
                                intent.putExtra("title", getResources().getString(R.string.training_certificate));
                            }
                            intent.putExtra("link", apiResponse);
                            startActivity(intent);
                        } else {
                            if (msgTv != null) {
                                msgTv.setVisibility(View.VISIBLE);
                                // An empty reply means the request failed or returned nothing, so
                                // the internet message is shown; any other non-URL text is
                                // reported as an invalid URL.
                                msgTv.setText(getResources().getString(apiResponse.isEmpty()
                                        ? R.string.internet_connection_not_available : R.string.invalid_url));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception raised while handling the reply is only printed; the buttons
                    // may already have been re-enabled by then.
                    e.printStackTrace();
                }
            }
        }.execute();
    }
}
