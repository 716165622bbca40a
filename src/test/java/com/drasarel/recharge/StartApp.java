/*
 * Runs as a single Robolectric test; args defaults to an empty array, but an unset service or
 * action reaches exec as null.
 */
package com.drasarel.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: starts MainActivity and plays the page's part, one call of -Dservice,
 * -Daction and -Dargs, printing its result (null while the call is still open).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws JSONException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CallbackContext callbackContext = new CallbackContext();
        activity.exec(System.getProperty("service"), System.getProperty("action"),
                new JSONArray(System.getProperty("args", "[]")), callbackContext);
        // The idle lets answers posted to the main looper arrive before printing; a call waiting
        // on more, such as a permission result, prints null.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(callbackContext.getResult());
    }
}
