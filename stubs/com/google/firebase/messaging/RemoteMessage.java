// Stand-in for Firebase's RemoteMessage: a push message, with or without a notification payload.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Notification notification;
    private final Map<String, String> data;

    /** Made by whoever delivers the message; notification is null for a data-only message. */
    public RemoteMessage(Notification notification, Map<String, String> data) {
        // Firebase builds RemoteMessage from a Bundle; this constructor and Notification's public
        // one belong to the stub alone.
        this.notification = notification;
        this.data = data;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {

        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
