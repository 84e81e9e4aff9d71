/*
 * Robolectric tests of the Eltenix activity: which page its Cordova web view loads, how a "Boot"
 * start mode sends the task to the back, that lifecycle stops and starts reach plug-ins as
 * messages, and that uncaught exceptions are logged to a file and then passed on. appView and
 * loadedUrl reach the web view through reflection and Robolectric's WebView shadow, and
 * StartEltenix and PluginsTest reuse them. Tests that replace the default uncaught-exception
 * handler rely on restoreHandler to put back the one captured when the test instance was built.
 */
package com.eltenix.figfcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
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

    /**
     * Captured when JUnit creates the test instance, before the test or the activity changes the
     * default handler, so this is the one to restore.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        // The default handler belongs to the whole JVM, so without this a handler set in one test
        // would stay in place for later tests.
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /** CordovaActivity keeps its web view in a protected field. */
    public static CordovaWebView appView(Eltenix activity) throws Exception {
        // getDeclaredField only sees fields declared by the class it is called on, so it must be
        // CordovaActivity rather than Eltenix; setAccessible lifts the protected access.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    /** The URL that the activity's web view loaded last. */
    public static String loadedUrl(Eltenix activity) throws Exception {
        // The cast assumes the web view's Android view is a WebView; Robolectric's shadow of it
        // records the URL passed to the last load.
        return shadowOf((WebView) appView(activity).getView()).getLastLoadedUrl();
    }

    private static Eltenix start(String startMode) {
        // setup runs create, start, post-create, resume and visible, so the activity sees the
        // extra just as it would on a real launch.
        return Robolectric.buildActivity(Eltenix.class, new Intent().putExtra("startMode", startMode)).setup().get();
    }

    @Test
    public void startLoadsTheConfiguredPageFromTheAssets() throws Exception {
        Eltenix activity = Robolectric.setupActivity(Eltenix.class);
        assertEquals(Config.getStartUrl(), loadedUrl(activity));
        // Maps the start URL's localhost prefix onto the www/ folder in the assets; open throws if
        // that page is not packaged, which fails the test.
        activity.getAssets().open(Config.getStartUrl().replaceFirst("^https://localhost/", "www/")).close();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void bootStartLoadsThePageInTheBackground() throws Exception {
        Eltenix boot = start("Boot");
        assertTrue(shadowOf(boot).isTaskMovedToBack());
        assertEquals(Config.getStartUrl(), loadedUrl(boot));
        // Any start mode other than Boot must leave the task in front.
        assertFalse(shadowOf(start("Manual")).isTaskMovedToBack());
    }

    @Test
    public void startAndStopArePostedToThePlugins() throws Exception {
        ActivityController<Eltenix> controller = Robolectric.buildActivity(Eltenix.class).setup();
        List<String> messages = new ArrayList<>();
        appView(controller.get()).getPluginManager().addService(new PluginEntry("Spy", new CordovaPlugin() {
            @Override
            public Object onMessage(String id, Object data) {
                messages.add(id);
                return null;
            }
        }));
        // Only the stop and the second start happen after the spy is added, so these are the
        // lifecycle messages it can see.
        controller.pause().stop().start();
        // Other message ids are dropped, so only the order of the two lifecycle messages is
        // compared.
        messages.retainAll(List.of("onStart", "onStop"));
        assertEquals(List.of("onStop", "onStart"), messages);
    }

    @Test
    public void uncaughtExceptionsReplaceTheCrashLogAndArePassedOn() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // Set before the activity starts, so the handler the test expects the activity to install
        // can pass exceptions on to this one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        Eltenix activity = Robolectric.setupActivity(Eltenix.class);
        File log = new File(activity.getExternalFilesDir(null), "eltenix_exceptions.txt");
        Throwable first = new IllegalStateException("first crash");
        Throwable second = new IllegalArgumentException("second crash");

        // Calling the handler directly on the test thread writes the log without ending the test
        // run.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), first);
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.startsWith("Date: ") && text.contains("IllegalStateException: first crash"));

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), second);
        text = new String(Files.readAllBytes(log.toPath()));
        // The second crash must replace the file rather than append to it, so the first message
        // must be gone.
        assertTrue(text, text.contains("IllegalArgumentException: second crash") && !text.contains("first crash"));
        // Both exceptions must reach the earlier handler as the same objects, in the order they
        // were thrown.
        assertEquals(List.of(first, second), passedOn);
    }
}
