/*
 * Hosts the Cordova web app: onCreate loads the configured start page and, when the launching
 * intent carries startMode "Boot", moves its task to the background instead of showing it.
 * onCreate, onStart and onStop each post a message of the same name to the plugin manager once a
 * web view exists. onCreate also installs a default uncaught-exception handler that writes the
 * date and stack trace to eltenix_exceptions.txt in the app's external files directory, then
 * passes the error on to the handler it replaced. onDestroy puts that earlier handler back.
 */
package com.eltenix.figfcu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.PrintStream;
import java.util.Date;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;

public class Eltenix extends CordovaActivity {

    private static final String TAG = "EltenixActivity";

    private static final String START_MODE_BOOT = "Boot";
    private static final String START_MODE_NAME = "startMode";

    /** The handler that onCreate set, and the one it replaced. */
    private Thread.UncaughtExceptionHandler crashHandler;
    private Thread.UncaughtExceptionHandler oldHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The onCreate message goes out only when appView is already set at this point, because
        // init, which follows, is where the web view is set up.
        if (appView != null) {
            appView.getPluginManager().postMessage("onCreate", this);
        }
        super.init();
        super.loadUrl(Config.getStartUrl());

        // Get intent to check if the app was started on boot.
        Intent intent = getIntent();
        if (intent != null) {
            // A launch without the extra, such as from the launcher, only logs and stays in the
            // foreground.
            if (intent.hasExtra(START_MODE_NAME)) {
                String startMode = intent.getStringExtra(START_MODE_NAME);
                Log.d(TAG, "Eltenix started with start mode = " + startMode);
                // Calling equals on the constant means a null extra value counts as a normal
                // start, not a boot start.
                if (START_MODE_BOOT.equals(startMode)) {
                    // Put the app in background.
                    moveTaskToBack(true);
                }
            }
            else {
                Log.d(TAG, "Eltenix started without start mode parameter");
            }
        }
        else {
            Log.w(TAG, "Intent is null.");
        }

        // Write uncaught exceptions to a file, then hand them to the previous handler.
        // onDestroy hands the previous handler back, so a recreated activity doesn't nest them.
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is also kept in crashHandler, so onDestroy can tell whether it is still the
        // installed default.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                PrintStream out = null;
                Context context = Eltenix.this.getApplicationContext();
                File file = new File(context.getExternalFilesDir(null), "eltenix_exceptions.txt");
                try {
                    // PrintStream(File) creates or truncates the file, so only the most recent
                    // crash is kept.
                    out = new PrintStream(file);
                    out.println("Date: " + new Date().toString());
                    e.printStackTrace(out);
                }
                catch (Exception ex) {
                    LOG.e(TAG, "Couldn't write to the damn file");
                }
                finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    }
                    catch (Exception ex) {
                        LOG.e(TAG, "Coulnd't close the damn file");
                    }
                }

                // With no earlier handler, exit status 2 ends the process after the report is
                // written.
                if (oldHandler != null) {
                    oldHandler.uncaughtException(t, e);
                } else {
                    System.exit(2);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (appView != null) {
            appView.getPluginManager().postMessage("onStart", this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (appView != null) {
            appView.getPluginManager().postMessage("onStop", this);
        }
    }

    @Override
    public void onDestroy() {
        // If some other code has replaced the default handler since, it is left in place rather
        // than overwritten with oldHandler.
        if (Thread.getDefaultUncaughtExceptionHandler() == crashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(oldHandler);
        }
        super.onDestroy();
    }
}
