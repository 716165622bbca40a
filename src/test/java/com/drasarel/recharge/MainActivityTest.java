/*
 * Drives MainActivity under Robolectric as a page would: each test calls plugins through the
 * Cordova host's exec by service and action, then checks the one answer recorded for that call.
 * start builds a fresh activity, so config.xml's plugins are registered anew for every test. exec
 * idles the main looper before the answer is read. Globals that a test changes, SDK_INT and
 * store.versionCode, are put back in finally blocks.
 */
package com.drasarel.recharge;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.velnevo.fcm.ShibaFirebaseService;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Firebase's default app outlives a test; each test starts the app anew.
        ReflectionHelpers.setStaticField(FirebaseApp.class, "defaultApp", null);
        // setup() runs create, start and resume, so onCreate has already registered and
        // initialized every plugin.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Idling runs what plugins posted to the main looper, such as task listeners, so those answers
     * are recorded; a call that awaits more, like a permission result, stays null.
     */
    private CallbackContext exec(String service, String action, String args) throws JSONException {
        CallbackContext callbackContext = new CallbackContext();
        activity.exec(service, action, new JSONArray(args), callbackContext);
        shadowOf(Looper.getMainLooper()).idle();
        return callbackContext;
    }

    private String call(String service, String action, String args) throws JSONException {
        return exec(service, action, args).getResult();
    }

    @Test
    public void startRegistersThePluginsOfConfigXml() throws JSONException {
        // The default app, cleared in start, exists again, so startup initialized Firebase.
        assertFalse(FirebaseApp.getApps(activity).isEmpty());
        // close is no plugin's action, so Invalid action shows that the service is registered; an
        // unlisted service such as Camera gives Class not found.
        for (String service : new String[]{"AppUpdate", "ShibaFCM", "OpenChromeApp"}) {
            assertEquals("error: Invalid action: close", call(service, "close", "[]"));
        }
        assertEquals("error: Class not found: Camera", call("Camera", "open", "[]"));
    }

    @Test
    public void requestPermissionAnswersWithTheActivitysResult() throws JSONException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        assertEquals("success: Permission already granted", call("ShibaFCM", "requestPermission", "[]"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(POST_NOTIFICATIONS);
        // Denied, the call stays open until the activity's result is delivered by hand below.
        CallbackContext granted = exec("ShibaFCM", "requestPermission", "[]");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[]{POST_NOTIFICATIONS}, request.requestedPermissions);
        // The recorded code 1001 leads CordovaActivity to the plugin that asked.
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals("success: Permission granted", granted.getResult());

        // The result removed the 1001 entry, so this request registers it again.
        CallbackContext denied = exec("ShibaFCM", "requestPermission", "[]");
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals("error: Permission denied", denied.getResult());

        // S_V2 is below TIRAMISU, where POST_NOTIFICATIONS became a runtime permission, so no
        // request is needed.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            assertEquals("success: Permission not required", call("ShibaFCM", "requestPermission", "[]"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void getTokenKeepsOneToken() throws JSONException {
        String token = call("ShibaFCM", "getToken", "[]");
        assertTrue(token, token.matches("success: .+"));
        // A second call must give the same token, not a fresh one.
        assertEquals(token, call("ShibaFCM", "getToken", "[]"));
    }

    @Test
    public void topicsAreSubscribedAndUnsubscribed() throws JSONException {
        for (String[] action : new String[][]{
                {"subscribeToTopic", "Subscribed to topic: "},
                {"unsubscribeFromTopic", "Unsubscribed from topic: "}}) {
            assertEquals("success: " + action[1] + "news", call("ShibaFCM", action[0], "[\"news\"]"));
            // With no argument, the topic is all_users.
            assertEquals("success: " + action[1] + "all_users", call("ShibaFCM", action[0], "[]"));
            // A blank name gets its own message, not the format error.
            assertEquals("error: Topic name is required", call("ShibaFCM", action[0], "[\" \"]"));
            // The space breaks Firebase's topic format; the failure message goes on to quote the
            // pattern, hence startsWith.
            assertTrue(call("ShibaFCM", action[0], "[\"news today\"]").startsWith("error: Invalid topic name: news today"));
        }
    }

    @Test
    public void firebaseServiceLogsTokensAndMessages() {
        ShibaFirebaseService service = Robolectric.buildService(ShibaFirebaseService.class).create().get();
        service.onNewToken("token");
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Top-up", "Done"), Map.of()));
        // Data-only: title and body come only from the data map.
        service.onMessageReceived(new RemoteMessage(null, Map.of("title", "Offer", "body", "Half price")));

        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShibaFCM")) {
            logs.append(item.msg).append('\n');
        }
        // The log is joined in order, so the token line must come first and the data-only message
        // last.
        assertTrue(logs.toString(), logs.toString().startsWith("New FCM Token received\n"));
        assertTrue(logs.toString(), logs.toString().contains("Title: Top-up\nBody: Done\n"));
        assertTrue(logs.toString(), logs.toString().endsWith("Title: Offer\nBody: Half price\n"));
    }

    @Test
    public void checkForUpdateStartsTheStoresPageWhenANewerVersionIsOffered() throws JSONException {
        // With the property unset, the update info task fails, and this is reported as a failed
        // check.
        assertTrue(call("AppUpdate", "checkForUpdate", "[]").startsWith("error: Update check failed: "));
        System.setProperty("store.versionCode", "10001");
        try {
            // These expect an installed version code of 10001: an offer of 10001 is not greater,
            // while 10002 is.
            assertEquals("success: No update available", call("AppUpdate", "checkForUpdate", "[]"));
            System.setProperty("store.versionCode", "10002");
            assertEquals("success: Update started", call("AppUpdate", "checkForUpdate", "[]"));
            assertEquals(20000, shadowOf(activity).getLastIntentSenderRequest().requestCode);

            // startIntentSenderForResult now throws SendIntentException, which is reported as a
            // failed update.
            shadowOf(activity).setThrowIntentSenderException(true);
            assertTrue(call("AppUpdate", "checkForUpdate", "[]").startsWith("error: Update failed: "));
        } finally {
            System.clearProperty("store.versionCode");
        }
    }

    @Test
    public void openShowsTheUrlInACustomTab() throws JSONException {
        String url = "[\"https://example.org/pay\"]";
        assertEquals("success: Chrome opened", call("OpenChromeApp", "open", url));
        // Chrome is not installed yet, so the custom tab names no package.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.org/pay"), intent.getData());
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertNull(intent.getPackage());

        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(activity.getPackageManager()).installPackage(chrome);
        assertEquals("success: Chrome opened", call("OpenChromeApp", "open", url));
        // Once com.android.chrome is installed, the tab is aimed at it.
        assertEquals("com.android.chrome", shadowOf(activity).getNextStartedActivity().getPackage());

        // No URL argument ends in a JSONException, which exec reports as a JSON error.
        assertTrue(call("OpenChromeApp", "open", "[]").startsWith("error: JSON error: "));

        // From here, startActivity throws when no activity resolves the intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(call("OpenChromeApp", "open", url).startsWith("error: "));

        // Both intents reach every plugin's onNewIntent; the test only requires that neither
        // throws.
        controller.newIntent(new Intent());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://paid")));
    }
}
