/*
 * Reads and writes typed values in the shared preferences file named "settings", always opened
 * through HPApplication's context with the mode the caller passes. Writes go through
 * savePreference, which chooses the editor method from the value's runtime type and commits at
 * once. Reads use one getter per type. Each getter returns a default when the key is absent,
 * mostly zero, false or null, though a few keys have defaults of their own, so preferenceExists is
 * the way to tell a stored default-looking value from a missing one.
 */
package com.quabetro.izdorov.app;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.constant.Constants;

class HPSPController {

    /**
     * Only String, Boolean, Float, Long and Integer values are written; a value of any other type,
     * or null, changes nothing and reports nothing. Each branch calls commit, which writes
     * synchronously before returning. The getter used later must match the stored type, because
     * SharedPreferences throws ClassCastException when a key holds a different type.
     */
    public static void savePreference(int mode, String sectionKey, Object prefObject) {
        SharedPreferences prefs = HPApplication.getContext().getSharedPreferences("settings", mode);
        SharedPreferences.Editor prefsEditior = prefs.edit();

        if (prefObject instanceof String) {
            prefsEditior.putString(sectionKey, (String) prefObject);
            prefsEditior.commit();
        }
        else if (prefObject instanceof Boolean) {
            prefsEditior.putBoolean(sectionKey, (Boolean) prefObject);
            prefsEditior.commit();
        }
        else if (prefObject instanceof Float) {
            prefsEditior.putFloat(sectionKey, (Float) prefObject);
            prefsEditior.commit();
        }
        else if (prefObject instanceof Long) {
            prefsEditior.putLong(sectionKey, (Long) prefObject);
            prefsEditior.commit();
        }
        else if (prefObject instanceof Integer) {
            prefsEditior.putInt(sectionKey, (Integer) prefObject);
            prefsEditior.commit();
        }
    }

    public static boolean preferenceExists(int mode, String sectionKey) {
        SharedPreferences prefs = HPApplication.getContext().getSharedPreferences("settings", mode);

        return prefs.contains(sectionKey);
    }

    public static String getPreferenceString(int mode, String sectionKey) {
        SharedPreferences prefs = HPApplication.getContext().getSharedPreferences("settings", mode);
        // Returns null when the key is absent.
        return prefs.getString(sectionKey, null);
    }

    public static int getPreferenceInt(int mode, String sectionKey) {
        SharedPreferences prefs = HPApplication.getContext().getSharedPreferences("settings", mode);
        int position = 0;
        // An unset chart max density key reads as 10; any other unset key reads as 0.
        if (sectionKey.equals(Constants.KEY_CHART_POINTS_MAX_DENSITY_DPI)) {

            Resources res = HPApplication.getContext().getResources();
            int[] chartPointsMaxDpiValues = res.getIntArray(R.array.chart_points_max_density_values_dpi);
            position = prefs.getInt(sectionKey, 10);
        } else {
            position = prefs.getInt(sectionKey, 0);
        }
        return position;
    }

    /**
     * The caller's default applies to every key here, while the two-argument overload fixes the
     * default per key.
     */
    public static boolean getPreferenceBoolean(int mode, String sectionKey, boolean defaultValue) {
        SharedPreferences prefs = HPApplication.getContext().getSharedPreferences("settings", mode);

        return prefs.getBoolean(sectionKey, defaultValue);
    }

    public static boolean getPreferenceBoolean(int mode, String sectionKey) {
        SharedPreferences prefs = HPApplication.getContext().getSharedPreferences("settings", mode);

        //If push notifications touched, set them on as default. All other section's values are off.
        return sectionKey.equals(Constants.KEY_PUSH_NOTIFICATIONS) ? prefs.getBoolean(sectionKey, true) : prefs.getBoolean(sectionKey, false);
    }

    public static float getPreferenceFloat(int mode, String sectionKey) {
        SharedPreferences prefs = HPApplication.getContext().getSharedPreferences("settings", mode);
        // An unset yellow zone key reads as -2 through getYellowZoneValue; any other unset key
        // reads as 0.
        return sectionKey.equals(Constants.KEY_YELLOW_ZONE) ? getYellowZoneValue(prefs) : prefs.getFloat(sectionKey, 0);
    }

    public static long getPreferenceLong(int mode, String sectionKey) {
        SharedPreferences prefs = HPApplication.getContext().getSharedPreferences("settings", mode);
        // An unset key reads as 0, the same as a stored 0, so use preferenceExists to tell them
        // apart.
        return prefs.getLong(sectionKey, 0L);
    }

    /*
    * Default value of yellow zone is -2
    */
    private static float getYellowZoneValue(SharedPreferences prefs) {
        return prefs.getFloat(Constants.KEY_YELLOW_ZONE, -2F);
    }
}
