/*
 * Asserts nothing and passes unless starting the activity throws; it is meant to be run by hand to
 * see the app's log on standard output.
 */
package com.eltenix.figfcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts Eltenix as Android would, printing the app's log and the page that its web view loaded. */
@RunWith(RobolectricTestRunner.class)
public class StartEltenix {

    @Test
    public void start() throws Exception {
        // Robolectric keeps Log output in memory unless this stream is set.
        ShadowLog.stream = System.out;
        Eltenix activity = Robolectric.setupActivity(Eltenix.class);
        System.out.println("Loaded: " + EltenixTest.loadedUrl(activity));
    }
}
