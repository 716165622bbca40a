/*
 * Bridges Cordova to Firebase Cloud Messaging: JavaScript can ask for notification permission,
 * fetch the device token, and join or leave a topic. Firebase setup is tried when the plugin loads
 * and again before every token or topic call, so a failed first attempt does not block later ones.
 * Token and topic results arrive later from task listeners. A permission prompt keeps its callback
 * in a field until Cordova hands back the user's answer. Every outcome is reported as a string on
 * the callback.
 */
package com.velnevo.fcm;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ShibaFCM extends CordovaPlugin {

    /**
     * Request code that links Cordova's permission result to the POST_NOTIFICATIONS prompt raised
     * here.
     */
    private static final int NOTIFICATION_PERMISSION_CODE = 1001;

    /**
     * Callback of the prompt now in flight. It is set just before asking and cleared once
     * answered, so a second request made before the answer replaces the first.
     */
    private CallbackContext permissionCallback;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();

        // The result is ignored here; every later token or topic action checks again and reports
        // the failure itself.
        initializeFirebase();
    }

    /**
     * Returns true when a default Firebase app exists afterwards. Any exception is logged and
     * turned into false, so callers answer the callback with a message instead of throwing.
     */
    private boolean initializeFirebase() {

        try {

            Context context =
                    cordova.getActivity().getApplicationContext();

            // Initialized if a new app was created or one already exists
            return FirebaseApp.initializeApp(context) != null
                    || !FirebaseApp.getApps(context).isEmpty();

        } catch (Exception e) {

            Log.e("ShibaFCM", "Firebase initialization failed", e);

        }

        return false;
    }

    @Override
    public boolean execute(
            String action,
            JSONArray args,
            CallbackContext callbackContext) {

        if ("requestPermission".equals(action)) {

            requestNotificationPermission(callbackContext);
            return true;
        }

        if ("getToken".equals(action)) {

            getFCMToken(callbackContext);
            return true;
        }

        if ("subscribeToTopic".equals(action)) {

            // Used when no argument is passed or the first one cannot be read as a string. For
            // example, calling subscribeToTopic with no arguments joins all_users.
            String topic = "all_users";

            if (args != null && args.length() > 0) {
                try {
                    topic = args.getString(0);
                } catch (JSONException ignored) {
                }
            }

            subscribeToTopic(topic, callbackContext);
            return true;
        }

        if ("unsubscribeFromTopic".equals(action)) {

            String topic = "all_users";

            if (args != null && args.length() > 0) {
                try {
                    topic = args.getString(0);
                } catch (JSONException ignored) {
                }
            }

            unsubscribeFromTopic(topic, callbackContext);
            return true;
        }

        // An unknown action returns false, which Cordova reports to JavaScript as an invalid
        // action.
        return false;
    }

    /**
     * Fails at once with a configuration hint when Firebase cannot be set up; otherwise the token
     * arrives later in the completion listener.
     */
    private void getFCMToken(CallbackContext callbackContext) {

        if (!initializeFirebase()) {

            callbackContext.error(
                    "Firebase is not initialized. Please check google-services.json and Firebase configuration.");

            return;
        }

        try {

            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnCompleteListener(task -> {

                        if (!task.isSuccessful()) {

                            Exception exception = task.getException();

                            // The task exception can be null, so the message falls back to plain
                            // text.
                            String message = exception != null
                                    ? "Unable to get FCM token: " +
                                    exception.getMessage()
                                    : "Unable to get FCM token";

                            callbackContext.error(message);

                            return;
                        }

                        String token = task.getResult();

                        // A successful task can still yield a null or empty token, which is sent
                        // as an error instead of a value.
                        if (token == null || token.isEmpty()) {
                            callbackContext.error("FCM token is empty");
                            return;
                        }

                        Log.d(
                                "ShibaFCM",
                                "FCM Token received");

                        callbackContext.success(token);
                    });

        } catch (Exception e) {

            // Catches failures raised while getting the instance or starting the task; failures of
            // the task itself go through the listener instead.
            callbackContext.error(
                    "FCM error: " + e.getMessage());
        }
    }

    // Subscribe device to Firebase topic
    private void subscribeToTopic(
            String topic,
            CallbackContext callbackContext) {

        if (!initializeFirebase()) {

            callbackContext.error("Firebase is not initialized");

            return;
        }

        // Blank or whitespace-only names are rejected before Firebase is contacted, but the name
        // itself is passed on untrimmed.
        if (topic == null || topic.trim().isEmpty()) {

            callbackContext.error("Topic name is required");

            return;
        }

        FirebaseMessaging.getInstance()
                .subscribeToTopic(topic)
                .addOnCompleteListener(task -> {

                    if (!task.isSuccessful()) {

                        Exception exception =
                                task.getException();

                        // The raw exception message is sent without a prefix.
                        callbackContext.error(
                                exception != null
                                        ? exception.getMessage()
                                        : "Topic subscription failed");

                        return;
                    }

                    callbackContext.success(
                            "Subscribed to topic: " + topic);
                });
    }

    // Unsubscribe device from Firebase topic
    private void unsubscribeFromTopic(
            String topic,
            CallbackContext callbackContext) {

        if (!initializeFirebase()) {

            callbackContext.error("Firebase is not initialized");

            return;
        }

        if (topic == null || topic.trim().isEmpty()) {

            callbackContext.error("Topic name is required");

            return;
        }

        FirebaseMessaging.getInstance()
                .unsubscribeFromTopic(topic)
                .addOnCompleteListener(task -> {

                    if (!task.isSuccessful()) {

                        Exception exception =
                                task.getException();

                        callbackContext.error(
                                exception != null
                                        ? exception.getMessage()
                                        : "Topic unsubscribe failed");

                        return;
                    }

                    callbackContext.success(
                            "Unsubscribed from topic: " + topic);
                });
    }

    private void requestNotificationPermission(
            CallbackContext callbackContext) {

        // The runtime notification permission exists only from Android 13 (TIRAMISU), so older
        // versions succeed at once without a prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(
                    cordova.getActivity(),
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                permissionCallback = callbackContext;

                // Asked through Cordova, which hands the result back to this plugin.
                cordova.requestPermission(
                        this,
                        NOTIFICATION_PERMISSION_CODE,
                        Manifest.permission.POST_NOTIFICATIONS);

            } else {

                callbackContext.success(
                        "Permission already granted");
            }

        } else {

            callbackContext.success(
                    "Permission not required");
        }
    }

    /**
     * Cordova calls this for each permission result routed to this plugin. Only the notification
     * request code with a pending callback is handled here.
     */
    @Override
    public void onRequestPermissionResult(
            int requestCode,
            String[] permissions,
            int[] grantResults)
            throws JSONException {

        super.onRequestPermissionResult(
                requestCode,
                permissions,
                grantResults);

        if (requestCode == NOTIFICATION_PERMISSION_CODE &&
                permissionCallback != null) {

            // Only the first result is checked, matching the single permission asked for. An empty
            // array, as after a cancelled prompt, counts as denied.
            if (grantResults.length > 0 &&
                    grantResults[0] ==
                            PackageManager
                                    .PERMISSION_GRANTED) {

                permissionCallback.success(
                        "Permission granted");

            } else {

                permissionCallback.error(
                        "Permission denied");
            }

            // Cleared so that a later result with the same code cannot answer a finished callback
            // again.
            permissionCallback = null;
        }
    }
}
