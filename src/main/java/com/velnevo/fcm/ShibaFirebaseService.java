/*
 * Messaging service that only logs events: a new token is noted without its value, and each
 * incoming message is reduced to a title and body for the log.
 */
package com.velnevo.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ShibaFirebaseService extends FirebaseMessagingService {

    private static final String TAG = "ShibaFCM";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "New FCM Token received");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.d(TAG, "FCM Message Received");

        String title = "";
        String body = "";

        // Notification fields take priority. The data keys title and body fill in only where a
        // field is null or empty, and they may be null themselves when the key is absent.
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
        }

        if (message.getData() != null && !message.getData().isEmpty()) {
            Log.d(TAG, "Data: " + message.getData().toString());

            if (title == null || title.isEmpty()) {
                title = message.getData().get("title");
            }

            if (body == null || body.isEmpty()) {
                body = message.getData().get("body");
            }
        }

        Log.d(TAG, "Title: " + title);
        Log.d(TAG, "Body: " + body);
    }
}
