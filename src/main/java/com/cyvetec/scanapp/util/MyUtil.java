/*
 * Static, stateless helpers for colors, dp-to-pixel conversion, network state, URL checks, hiding
 * the keyboard, debug logging, and turning a picked file's URI into a path.
 */
package com.cyvetec.scanapp.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.MalformedURLException;
import java.net.URL;

public class MyUtil {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Scales by the display density and rounds to the nearest pixel: 16 dp is 32 px at density 2.0
     * and 24 px at 1.5.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * @return true when the active network is connected
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline instead of failing.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * @return true for an http or https link with a host
     */
    public static boolean isURLValid(String url) {
        try {
            URL parsed = new URL(url);
            // A string with no protocol, or an unknown one, throws MalformedURLException and
            // yields false. An ftp URL parses but fails the protocol test.
            return (parsed.getProtocol().equals("http") || parsed.getProtocol().equals("https"))
                    && !parsed.getHost().isEmpty();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window for its token to be non-null and the call to have
        // any effect.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * @return the file path of a file: URI, or of a MediaStore content URI; "" when unknown
     */
    public static String getPath(Context context, Uri uri) {
        // The constant is on the left, so a URI without a scheme goes on to the content query
        // instead of failing.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Asks only for the DATA column. A provider without that column makes
        // getColumnIndexOrThrow throw IllegalArgumentException.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return "";
        }
        try {
            // An empty result gives "". The cursor is closed whichever way this returns.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : "";
        } finally {
            cursor.close();
        }
    }
}
