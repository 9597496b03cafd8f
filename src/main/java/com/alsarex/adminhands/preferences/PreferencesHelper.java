/*
 * Static accessors for two password-generator settings kept in the app's default
 * SharedPreferences. Each call fetches the preferences afresh from the given Context, and each
 * setting pairs a key constant with a getter and setter.
 */
package com.alsarex.adminhands.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    //Getters and setters

    private static final String GENERATOR_LENGTH_STRING = "generator_length_string";
    public static int getGeneratorLengthString(Context context) {
        // Returns 12 when no length has been stored yet.
        return getPreferences(context).getInt(GENERATOR_LENGTH_STRING, 12);
    }
    public static void setGeneratorLengthString(Context context, int val) {
        // commit writes synchronously before returning; its success result is ignored.
        getEditor(context).putInt(GENERATOR_LENGTH_STRING, val).commit();
    }

    private static final String IS_ONLY_ALPHA_NUMERIC = "is_only_alpha_numeric";
    public static boolean getIsOnlyAlphaNumeric(Context context) {
        // Defaults to false, allowing non-alphanumeric characters, until a value is stored.
        return getPreferences(context).getBoolean(IS_ONLY_ALPHA_NUMERIC, false);
    }
    public static void setIsOnlyAlphaNumeric(Context context, boolean val) {
        getEditor(context).putBoolean(IS_ONLY_ALPHA_NUMERIC, val).commit();
    }
}
