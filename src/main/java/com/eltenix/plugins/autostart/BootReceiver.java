/*
 * Reads the flag and activity class name that AutoStartPlugin keeps in its shared preferences; the
 * intent's action is never checked, so any broadcast delivered here leads to the same launch.
 */
package com.eltenix.plugins.autostart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Receives BOOT_COMPLETED. When auto start is on, it starts the activity that AutoStartPlugin
 * stored, in a new task with start mode "Boot".
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(AutoStartPlugin.PREF_NAME, Context.MODE_PRIVATE);
        String classname = prefs.getString(AutoStartPlugin.CLASSNAME_KEY, null);
        if (prefs.getBoolean(AutoStartPlugin.FLAG_KEY, false) && classname != null) {
            Intent start = new Intent().setClassName(context, classname);
            // A receiver's context has no activity task, so an activity started from it needs a
            // new task, and Android throws without this flag.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start.putExtra("startMode", "Boot");
            context.startActivity(start);
            Log.d(AutoStartPlugin.TAG, "Started " + classname + " after boot");
        }
    }
}
