/*
 * Collects a registration form (full name, CNIC, phone, a course type from a fixed spinner list,
 * and a photo from the gallery) and sends it to the server in the background. Picking a photo goes
 * through a storage-permission check and then the system picker, whose result stores the path in
 * userImageStr and shows the preview card. Submitting checks the network, then validateFields,
 * then calls doRegister, which shows MyDialog during the call and reads the JSON reply. A
 * "success" value of "1" opens a success dialog whose close button ends the activity; any other
 * outcome shows a toast.
 */
package com.cyvetec.scanapp.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetec.scanapp.R;
import com.cyvetec.scanapp.adapter.AdapterForSpinner;
import com.cyvetec.scanapp.api.HalalAppAPI;
import com.cyvetec.scanapp.constants.AppConstants;
import com.cyvetec.scanapp.util.MyDialog;
import com.cyvetec.scanapp.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityRegister extends AppCompatActivity implements View.OnClickListener {

    private AppCompatEditText fullNameEt, cnicEt, phoneEt;
    private AppCompatSpinner typeSpinner;
    private AppCompatImageView userImg;
    private AppCompatButton submitBtn;
    private AppCompatTextView pickImageTv;
    private CardView imageCard;
    /**
     * Stays empty until a photo is picked; validateFields treats the empty string as "no photo".
     * onActivityResult sets it, and doRegister receives it as the image argument.
     */
    private String userImageStr = "";
    private TextView titleTv;
    private Toolbar toolbar;
    private List<String> typeList;
    private MyDialog myDialog;
    private AdapterForSpinner adapterForSpinner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_user);

        // initView must run first, because setListeners attaches to buttons that initView looks
        // up.
        initView();
        setListeners();

    }

    public void initView() {

        toolbar = findViewById(R.id.toolbar);
        titleTv = toolbar.findViewById(R.id.title);
        titleTv.setText(getResources().getString(R.string.register));
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow_black);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        myDialog = new MyDialog(this);

        fullNameEt = findViewById(R.id.full_name_et);
        cnicEt = findViewById(R.id.cnic_et);
        phoneEt = findViewById(R.id.phone_et);
        typeSpinner = findViewById(R.id.type_spinner);
        imageCard = findViewById(R.id.image_card);
        userImg = findViewById(R.id.user_image);
        pickImageTv = findViewById(R.id.pick_img);
        submitBtn = findViewById(R.id.submit_btn);
        // The preview card stays hidden until onActivityResult gets a picked image and makes it
        // visible.
        imageCard.setVisibility(View.GONE);

        typeList = new ArrayList<>();
        // Index 0 is a prompt, not a course. validateFields rejects position 0, so whatever label
        // is sent as the type is always one of the real entries below.
        typeList.add(getResources().getString(R.string.select_course_type));
        typeList.add("Food Safety Level - 1");
        typeList.add("Food Safety Level - 2");
        typeList.add("Food Safety Level - 3");
        typeList.add("Food Safety Level - 4");
        typeList.add("Food Safety Control");
        typeList.add("Pest Control");
        typeList.add("Halal Assurance");
        typeList.add("Halal Verification");

        adapterForSpinner = new AdapterForSpinner(this, R.layout.item_for_spinners_generic, typeList);
        typeSpinner.setAdapter(adapterForSpinner);
    }

    /**
     * Checks run in order and stop at the first failure, so only one problem is reported per tap.
     * For example, with name and phone both empty, only the name field gets an error. Only
     * emptiness is checked, not format or length.
     */
    private boolean validateFields() {
        if (fullNameEt.getText().toString().isEmpty()) {
            fullNameEt.setError("Please enter your full name");
            return false;
        } else if (cnicEt.getText().toString().isEmpty()) {
            cnicEt.setError("Please enter your CNIC Number without '-'");
            return false;
        } else if (phoneEt.getText().toString().isEmpty()) {
            phoneEt.setError("Please enter your valid phone number");
            return false;
        } else if (typeSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select course type", Toast.LENGTH_SHORT).show();
            return false;
        } else if (userImageStr.equals("")) {
            Toast.makeText(this, "Please chose your photo", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void setListeners() {
        submitBtn.setOnClickListener(this);
        pickImageTv.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the toolbar back arrow enabled in initView.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.pick_img:
                //check if permission granted to access images
                if (checkIfStoragePermGranted()) {
                    openGallery();
                } else {
                    requesStoragePerm();
                }
                break;

            case R.id.submit_btn:
                // Connectivity is checked before validation, so with no network the toast appears
                // even if fields are also empty.
                if (MyUtil.isNetworkAvailable(ActivityRegister.this)) {

                    if (validateFields()) {
                        doRegister(fullNameEt.getText().toString(),
                                cnicEt.getText().toString(),
                                phoneEt.getText().toString(),
                                "" + typeSpinner.getSelectedItem(), userImageStr);
                    }
                } else {
                    Toast.makeText(
                            ActivityRegister.this,
                            getResources().getString(R.string.internet_connection_not_available),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker request started by openGallery is handled. A cancelled pick or null data
        // leaves any earlier photo and path in place.
        if (requestCode == AppConstants.OPEN_MEDIA_PICKER) {
            if (resultCode == RESULT_OK) {

                if (data != null) {
                    try {
                        Uri imageUri = data.getData();
                        //set image in imageview
                        String imgPath = MyUtil.getPath(this, imageUri);
                        // The resolved path, not the Uri, is what gets uploaded, while the preview
                        // uses the Uri directly. If getPath throws, the catch skips these lines,
                        // so neither the path nor the preview changes.
                        userImageStr = imgPath;
                        MyUtil.showLog("imgPath", "" + imgPath);
                        userImg.setImageURI(imageUri);
                        imageCard.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked; the gallery is opened only when it is granted.
     */
    private boolean checkIfStoragePermGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the system says a rationale is due, after an earlier denial, it is shown and the
     * permission is asked for again.
     */
    private void requesStoragePerm() {
        // The state is checked again, so a permission granted in the meantime goes straight to the
        // gallery without a prompt.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(ActivityRegister.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.storage_permission_rationale, Toast.LENGTH_LONG).show();
            }
            // The request is made whether or not the rationale toast was shown. The answer arrives
            // in onRequestPermissionsResult under this same request code.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AppConstants.MY_PERMISSIONS_REQUEST_READ_WRITE_STORAGE);
        } else {
            openGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case AppConstants.MY_PERMISSIONS_REQUEST_READ_WRITE_STORAGE: {
                // An empty result (an interrupted request) or a denial does nothing; the user must
                // tap the pick text again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
            }
        }
    }

    public void openGallery() {
        // ACTION_PICK on external images. The chosen item comes back to onActivityResult under
        // OPEN_MEDIA_PICKER.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, AppConstants.OPEN_MEDIA_PICKER);
    }

    private void doRegister(String fullNameStr,
                            String cnicStr,
                            String phoneStr,
                            String typeStr,
                            String userImg) {
        // onPreExecute and onPostExecute run on the main thread around doInBackground, which makes
        // the network call off it. So the dialog shows before the request and is dismissed once
        // the reply is handled.
        new AsyncTask<Void, Void, Void>() {

            // Stays "" if the API call throws. onPostExecute reads that as a failed registration.
            public String apiResponse = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (myDialog != null) {
                    myDialog.show();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // A new API object is built for each submission, using the activity as context.
                HalalAppAPI api = new HalalAppAPI(ActivityRegister.this);
                try {
                    apiResponse = api.doRegister(
                            fullNameStr, cnicStr, phoneStr, typeStr, userImg
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void args) {
                try {
                    if (myDialog != null) {
                        // The progress dialog is dismissed first so it closes on every branch,
                        // including the exception path.
                        myDialog.dismiss();
                    }
                    // Four paths end in the same failure toast: an empty reply, a reply without
                    // "success", a "success" other than "1", and a parse error caught below. For
                    // example, {"success":"1"} opens the success dialog, while {"success":"0"}
                    // shows the toast.
                    if (!apiResponse.equals("")) {
                        MyUtil.showLog("apiResponse", apiResponse + "-");
                        JSONObject jsonObject = new JSONObject(apiResponse);
                        if (jsonObject.has("success")) {
                            if (jsonObject.
                                    getString("success").equalsIgnoreCase("1")) {

                                showUserSuccessfullyRegDialog();
                            } else {
                                Toast.makeText(ActivityRegister.this,
                                        "Something went wrong. Could not register user", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ActivityRegister.this,
                                    "Something went wrong. Could not register user", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ActivityRegister.this,
                                "Something went wrong. Could not register user", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ActivityRegister.this,
                            "Something went wrong. Could not register user", Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Shows a title-less, transparent-background popup with the success message. Its close button
     * dismisses the popup and finishes this activity.
     */
    public void showUserSuccessfullyRegDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Closing by back press or an outside tap skips the close button's finish, so the form
        // stays open underneath.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.pop_up_reg);

        //INITIALIZING WIDGETS
        TextView title = dialog.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.success_reg_msg));
        Button closeBtn = dialog.findViewById(R.id.close_btn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
