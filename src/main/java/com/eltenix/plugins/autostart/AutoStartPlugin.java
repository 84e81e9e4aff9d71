/*
 * Offers three Cordova actions over a private SharedPreferences file named AutoStartPlugin. init
 * stores the running activity's full class name, getAutoStart reports the stored boolean flag as a
 * string, and setAutoStart stores its first argument as that flag. Each action answers through its
 * callback and turns any exception into an error message. An unknown action returns false, so the
 * bridge treats it as not handled.
 */
package com.eltenix.plugins.autostart;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AutoStartPlugin extends CordovaPlugin {

    public static final String TAG = "AutoStartPlugin";

    public static final String PREF_NAME = "AutoStartPlugin";
    public static final String FLAG_KEY = "autostart";
    public static final String CLASSNAME_KEY = "classname";

    public AutoStartPlugin() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("init".equals(action)) {
            try {
                // Put the full class name of the main activity in the preferences.
                SharedPreferences prefs = cordova.getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // This is the runtime class of the hosting activity, for example
                // com.eltenix.figfcu.Eltenix when this app hosts the plugin.
                String classname = cordova.getActivity().getClass().getName();
                prefsEditor.putString(CLASSNAME_KEY, classname);
                // commit writes synchronously, so the value is saved before success is reported.
                prefsEditor.commit();
                Log.d(TAG, "Auto start initialized");
                callbackContext.success();
            }
            catch (Exception ex) {
                callbackContext.error(ex.toString());
            }
            return true;
        }
        else if ("getAutoStart".equals(action)) {
            try {
                SharedPreferences prefs = cordova.getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                // If setAutoStart has never run, the flag reads as false.
                boolean autostart = prefs.getBoolean(FLAG_KEY, false);
                callbackContext.success(Boolean.toString(autostart));
            }
            catch (Exception ex) {
                callbackContext.error(ex.toString());
            }
            return true;
        }
        else if ("setAutoStart".equals(action)) {
            try {
                // A missing or non-boolean first argument throws here, and the catch reports it as
                // an error without changing the flag.
                boolean autostart = args.getBoolean(0);
                SharedPreferences prefs = cordova.getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean(FLAG_KEY, autostart);
                prefsEditor.commit();
                // Echoes the stored value back as "true" or "false".
                callbackContext.success(Boolean.toString(autostart));
            }
            catch (Exception ex) {
                callbackContext.error(ex.toString());
            }
            return true;
        }
        else {
            return false;
        }
    }

}
