package com.eltenix.figfcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EltenixTest {

    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    static CordovaWebView appView(Eltenix activity) throws Exception {
        java.lang.reflect.Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    @Test
    public void startLoadsTheConfiguredPageFromTheAssets() throws Exception {
        Eltenix activity = Robolectric.setupActivity(Eltenix.class);
        WebView webView = (WebView) appView(activity).getView();
        assertEquals(Config.getStartUrl(), shadowOf(webView).getLastLoadedUrl());
        String page = Config.getStartUrl().replaceFirst("^https://localhost/", "www/");
        activity.getAssets().open(page).close();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }
}
