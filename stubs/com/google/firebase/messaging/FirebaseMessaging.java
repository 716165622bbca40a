// Stand-in for Firebase Cloud Messaging's client: this install's token and topic subscriptions,
// kept in its SharedPreferences, as there is no FCM server here.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    /** Android gives one object per preferences file, so locking it guards every instance. */
    private final SharedPreferences preferences;

    private FirebaseMessaging(FirebaseApp app) {
        preferences = app.getApplicationContext().getSharedPreferences("firebase_messaging", 0);
    }

    public static FirebaseMessaging getInstance() {
        // Firebase returns one shared instance; here every call makes a new one over the same
        // preferences.
        return new FirebaseMessaging(FirebaseApp.getInstance());
    }

    /** Made once at random for this install and kept. */
    public Task<String> getToken() {
        synchronized (preferences) {
            String token = preferences.getString("token", null);
            if (token == null) {
                // FCM's token comes from its servers; this one is a random UUID.
                token = UUID.randomUUID().toString();
                preferences.edit().putString("token", token).commit();
            }
            return Tasks.forResult(token);
        }
    }

    public Task<Void> subscribeToTopic(String topic) {
        return updateTopics(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return updateTopics(topic, false);
    }

    private Task<Void> updateTopics(String topic, boolean subscribe) {
        if (!TOPIC.matcher(topic).matches()) {
            return Tasks.forException(new IllegalArgumentException(
                    "Invalid topic name: " + topic + " does not match the allowed format " + TOPIC.pattern()));
        }
        synchronized (preferences) {
            Set<String> topics = new HashSet<>(preferences.getStringSet("topics", new HashSet<>()));
            if (subscribe) {
                topics.add(topic);
            } else {
                topics.remove(topic);
            }
            preferences.edit().putStringSet("topics", topics).commit();
        }
        return Tasks.forResult(null);
    }
}
