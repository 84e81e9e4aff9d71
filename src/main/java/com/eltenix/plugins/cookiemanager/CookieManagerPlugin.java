package com.eltenix.plugins.cookiemanager;

import android.util.Log;
import android.webkit.CookieManager;

import java.net.HttpCookie;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CookieManagerPlugin extends CordovaPlugin {

    private static final String TAG = "CookieManagerPlugin";

    /**
     * Stays null until "init" runs. Any other action before that throws, and its catch reports the
     * exception as an error.
     */
    private CookieManager cookieManager;

    public CookieManagerPlugin() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("init".equals(action)) {
            try {
                // Set before getInstance(), since file-scheme cookies must be allowed before the
                // manager is created.
                CookieManager.setAcceptFileSchemeCookies(true);
                this.cookieManager = CookieManager.getInstance();
                this.cookieManager.setAcceptCookie(true);
                Log.d(TAG, "Cookie manager initialized");
                callbackContext.success();
            }
            catch (Exception ex) {
                callbackContext.error(ex.toString());
            }
            return true;
        }
        else if ("clearAllCookies".equals(action)) {
            try {
                this.cookieManager.removeAllCookie();
                Log.d(TAG, "All cookies cleared");
                callbackContext.success();
            }
            catch (Exception ex) {
                callbackContext.error(ex.toString());
            }
            return true;
        }
        else if ("getCookie".equals(action)) {
            try {
                String url = args.getString(0);  // We need the URL to get the cookies for.
                String key = args.getString(1);  // The name of the cookie we need to find.
                String value = "";  // The value of the found cookie.

                // Get the raw cookie string.
                String raw = this.cookieManager.getCookie(url);
                // getCookie returns null when the URL has no cookies. split then throws, so the
                // caller gets the exception text instead of the "not found" message.
                String[] rawCookies = raw.split(";");
                // Iterate through all raw cookie strings to find the value of the desired cookie.
                for (int i = 0, rc = rawCookies.length; i < rc; i++) {
                    // Iterate through all found cookies, one cookie string could contain multiple cookies.
                    List<HttpCookie> cookies = HttpCookie.parse(rawCookies[i]);
                    for (HttpCookie cookie : cookies) {
                        // The first cookie with a matching name wins, and later duplicates are
                        // ignored.
                        if (key.equals(cookie.getName())) {
                            // Found the cookie!
                            value = cookie.getValue();
                            Log.d(TAG, "Cookie " + key + " found for URL " + url);
                            callbackContext.success(value);
                            return true;
                        }
                        else {
                            Log.d(TAG, "Cookie '" + cookie.getName() + "' for URL " + url + " is not what we want.");
                        }
                    }
                }
                Log.d(TAG, "Cookie " + key + " not found in URL " + url + "'s cookie header");
                // Not found is reported through the error callback, with the whole raw header
                // attached.
                callbackContext.error("Cookie " + key + " not found in URL " + url + "'s cookie header '" + raw + "'");
            }
            catch(Exception ex) {
                callbackContext.error(ex.toString());
            }
            return true;
        }
        else if ("setCookie".equals(action)) {
            try {
                String url = args.getString(0);  // We need the URL to set the cookies for.
                String key = args.getString(1);  // The name of the cookie.
                String val = args.getString(2);  // The value of the cookie.
                // Set the cookie string.
                this.cookieManager.setCookie(url, key + "=" + val);
                Log.d(TAG,   "Cookie " + key + " for URL " + url + " set");
                // Echoes back the value that was set.
                callbackContext.success(val);
            }
            catch(Exception ex) {
                callbackContext.error(ex.toString());
            }
            return true;
        }
        else {
            // Returning false tells Cordova the action is unknown.
            return false;
        }
    }

}
