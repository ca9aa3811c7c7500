/*
 * Holds shared constants: two request codes, the category type strings that AdapterForCategories
 * matches, the registration form URL, and arrays of layout animation resource ids.
 */
package com.cyvetec.scanapp.constants;

import com.cyvetec.scanapp.R;

public class AppConstants {

    public static final int OPEN_MEDIA_PICKER = 14;
    public static final int MY_PERMISSIONS_REQUEST_READ_WRITE_STORAGE = 45;
    /**
     * These strings are matched against each category's type, ignoring case, to choose the action
     * its tap performs.
     */
    public static String SCAN = "scan";
    public static String SEARCH = "search";
    public static String REGISTER = "register";
    public static String VISIT = "visit";
    public static String REGISTER_FORM_URL = "https://registration.example/reg-web.php";

    /**
     * Each entry is an animation resource id, so an index from 0 to 2 selects one animation.
     */
    public static int[] gridAnimationArray = new int[]{
            R.anim.grid_layout_animation_from_bottom
            , R.anim.grid_layout_animation_scale
            , R.anim.grid_layout_animation_scale_random
    };

    public static int[] listAnimationArray = new int[]{
            R.anim.layout_animation_fall_down
            , R.anim.layout_animation_from_right
            , R.anim.layout_animation_from_bottom
    };
}
