// Stand-in for Firebase's RemoteMessage: a push message's data and its optional notification body.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * A null notificationBody makes a data-only message.
     */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
