/*
 * Each test starts a fresh Eltenix activity and fetches plug-ins from its web view's plug-in
 * manager. The call helper runs execute with a callback that keeps the answer in a field, then
 * turns the answer into a plain string, so assertions compare text for success, errors and unknown
 * actions alike. The tests cover the AutoStart preferences and the BootReceiver launch that
 * depends on them, and CookieManager's need for init before use.
 */
package com.eltenix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.eltenix.figfcu.Eltenix;
import com.eltenix.figfcu.EltenixTest;
import com.eltenix.plugins.autostart.AutoStartPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Calls the plug-ins as Cordova does: by the service names in config.xml, inside Eltenix. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    private CordovaWebView webView;
    /**
     * Written by the callback and reset to null before every call, so an action that is accepted
     * but never answered fails in call with a NullPointerException.
     */
    private PluginResult result;

    @Before
    public void startEltenix() throws Exception {
        webView = EltenixTest.appView(Robolectric.setupActivity(Eltenix.class));
    }

    /** Runs the action and returns its answer, or "error: " and the error's message. */
    private String call(String service, String action, Object... args) throws Exception {
        CordovaPlugin plugin = webView.getPluginManager().getPlugin(service);
        result = null;
        // The callback id is arbitrary; overriding sendPluginResult keeps the answer here instead
        // of sending it to a page.
        CallbackContext callback = new CallbackContext("1", webView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result = pluginResult;
            }
        };
        // In Cordova a false return from execute means the plug-in does not know the action.
        if (!plugin.execute(action, new JSONArray(args), callback)) {
            return "refused";
        }
        // getMessage gives the value encoded as JSON, such as "OK" with quotes or true without
        // them; wrapping it in an array and reading element 0 as a string yields OK and true
        // alike.
        String message = new JSONArray("[" + result.getMessage() + "]").getString(0);
        // getStatus returns the status's ordinal, so it is compared with the ordinal of OK.
        return result.getStatus() == PluginResult.Status.OK.ordinal() ? message : "error: " + message;
    }

    @Test
    public void autoStartStoresTheHostAndTheFlag() throws Exception {
        // The flag reads false before anything has been stored.
        assertEquals("false", call("AutoStart", "getAutoStart"));
        assertEquals("OK", call("AutoStart", "init"));
        Context context = webView.getContext();
        // init stores the class name of the host activity, which BootReceiver later launches.
        assertEquals(Eltenix.class.getName(), context.getSharedPreferences(AutoStartPlugin.PREF_NAME,
                Context.MODE_PRIVATE).getString(AutoStartPlugin.CLASSNAME_KEY, null));
        assertEquals("true", call("AutoStart", "setAutoStart", true));
        assertEquals("true", call("AutoStart", "getAutoStart"));
        // A non-boolean argument is rejected, and the stored flag keeps its earlier value.
        assertTrue(call("AutoStart", "setAutoStart", "soon").startsWith("error: "));
        assertEquals("true", call("AutoStart", "getAutoStart"));
        assertEquals("refused", call("AutoStart", "reboot"));
    }

    @Test
    public void bootStartsTheStoredActivityOnlyWhenAutoStartIsOn() throws Exception {
        Application app = (Application) webView.getContext().getApplicationContext();
        call("AutoStart", "init");
        call("AutoStart", "setAutoStart", false);
        // The broadcast only reaches BootReceiver once the main looper runs its queued work, which
        // is why idle follows.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With the flag off, the receiver starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        call("AutoStart", "setAutoStart", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Eltenix.class.getName(), started.getComponent().getClassName());
        assertEquals("Boot", started.getStringExtra("startMode"));
        // The start comes from outside an activity, so the NEW_TASK flag must be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void cookieManagerSetsGetsAndClearsCookies() throws Exception {
        String url = "https://localhost/";
        // Before init, the plug-in answers with an error.
        assertTrue(call("CookieManager", "setCookie", url, "a", "1").startsWith("error: "));
        assertEquals("OK", call("CookieManager", "init"));
        // setCookie answers with the value it set.
        assertEquals("1", call("CookieManager", "setCookie", url, "a", "1"));
        assertEquals("2", call("CookieManager", "setCookie", url, "b", "2"));
        assertEquals("1", call("CookieManager", "getCookie", url, "a"));
        assertEquals("2", call("CookieManager", "getCookie", url, "b"));
        // A missing name gives an error that quotes the whole cookie header, here both cookies
        // joined by "; ".
        assertEquals("error: Cookie c not found in URL " + url + "'s cookie header 'a=1; b=2'",
                call("CookieManager", "getCookie", url, "c"));
        assertEquals("OK", call("CookieManager", "clearAllCookies"));
        // After clearing, the lookup fails with the text of a Java exception instead of the
        // not-found message.
        assertTrue(call("CookieManager", "getCookie", url, "a").startsWith("error: java.lang."));
    }
}
