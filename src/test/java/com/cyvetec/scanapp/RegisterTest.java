/*
 * Robolectric tests of the registration form in ActivityRegister, run with a StubService rule
 * whose service keeps the registrations it accepted. Each test builds a fresh activity, fills the
 * three text fields and the course spinner through fill, and picks a photo through pickPhoto,
 * which drives the storage permission and the gallery result by hand. Submitting is checked on
 * three paths. A complete form is accepted, and its success dialog closes the screen. An
 * incomplete form is rejected field by field without sending anything. An offline or refused
 * submission only toasts and leaves the screen open.
 */
package com.cyvetec.scanapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;

import com.cyvetec.scanapp.activities.ActivityRegister;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The photo preview decodes the picked image, which needs real graphics.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {
    @Rule
    public StubService stub = new StubService();
    private ActivityRegister register;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // each test.
        register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
    }

    private EditText field(int id) {
        return register.findViewById(id);
    }

    /**
     * Sets every field on each call, so a later call replaces what an earlier one left. The course
     * is a spinner position, and position 0 is rejected as no course chosen.
     */
    private void fill(String name, String cnic, String phone, int course) {
        field(R.id.full_name_et).setText(name);
        field(R.id.cnic_et).setText(cnic);
        field(R.id.phone_et).setText(phone);
        ((AppCompatSpinner) register.findViewById(R.id.type_spinner)).setSelection(course);
    }

    /** Picks the photo through the gallery, after the storage permission is granted. */
    private void pickPhoto(byte[] content) throws Exception {
        // A real temporary file, so the activity can read the image from the file: URI handed back
        // below.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), content);
        register.findViewById(R.id.pick_img).performClick();
        shadowOf(register.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        register.onRequestPermissionsResult(shadowOf(register).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The gallery is started for a result, so its intent is read from the for-result queue and
        // answered with the file's URI.
        Intent gallery = shadowOf(register).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(register).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void filledFormIsRegisteredAndItsDialogClosesTheScreen() throws Exception {
        // Spinner position 2 is expected to reach the service as "Food Safety Level - 2".
        fill("Ali Raza", "3520212345671", "03001234567", 2);
        pickPhoto(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_job.png")));
        // The photo card becomes visible only after a photo was picked.
        assertEquals(View.VISIBLE, register.findViewById(R.id.image_card).getVisibility());
        register.findViewById(R.id.submit_btn).performClick();
        // The reply comes back later, so the test idles until the success dialog with its close
        // button has appeared before reading what the service received.
        StubService.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.close_btn) != null);

        // The only registration, read by the part names doRegister writes: full_name, cnic, phone
        // and type.
        Map<String, String> registration = stub.service.registrations.get(0);
        assertEquals("Ali Raza", registration.get("full_name"));
        assertEquals("3520212345671", registration.get("cnic"));
        assertEquals("03001234567", registration.get("phone"));
        assertEquals("Food Safety Level - 2", registration.get("type"));
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        success.findViewById(R.id.close_btn).performClick();
        // Closing the success dialog must also finish the registration screen.
        assertTrue(register.isFinishing());
    }

    @Test
    public void formIsCheckedFieldByFieldInOrder() throws Exception {
        // With every field empty, only the first check fires. Each step below fills one more field
        // and expects the next message.
        register.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please enter your full name", field(R.id.full_name_et).getError().toString());
        fill("Ali Raza", "", "", 0);
        register.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please enter your CNIC Number without '-'", field(R.id.cnic_et).getError().toString());
        fill("Ali Raza", "3520212345671", "", 0);
        register.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please enter your valid phone number", field(R.id.phone_et).getError().toString());
        fill("Ali Raza", "3520212345671", "03001234567", 0);
        register.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please select course type", ShadowToast.getTextOfLatestToast());
        fill("Ali Raza", "3520212345671", "03001234567", 1);
        register.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please chose your photo", ShadowToast.getTextOfLatestToast());
        // Every failed check stops the submit before any request reaches the service.
        assertTrue(stub.service.registrations.isEmpty());
    }

    @Test
    public void offlineOrRefusedRegistrationToasts() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) register.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half of the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the toast must come before any field check, as the missing error
        // on the empty name shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        register.findViewById(R.id.submit_btn).performClick();
        assertEquals(register.getString(R.string.internet_connection_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(field(R.id.full_name_et).getError());

        // The stand-in refuses a registration whose photo is empty.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        fill("Ali Raza", "3520212345671", "03001234567", 1);
        // Storage denied once before: the pick explains why and asks again.
        shadowOf(register.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // The rationale toast appears and the permission is asked again before pickPhoto grants
        // it.
        register.findViewById(R.id.pick_img).performClick();
        assertEquals(register.getString(R.string.storage_permission_rationale), ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(register).getNextStartedActivity().getAction());
        // Zero bytes are written, so the picked file exists but is empty.
        pickPhoto(new byte[0]);
        register.findViewById(R.id.submit_btn).performClick();
        String failure = "Something went wrong. Could not register user";
        // The refusal arrives later, so the test waits for its toast.
        StubService.idleUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        assertTrue(stub.service.registrations.isEmpty());
        // After a failure the screen stays open for another try.
        assertFalse(register.isFinishing());
    }
}
