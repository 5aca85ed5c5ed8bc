// Stand-in for the messaging client, whose server can't be had: the subscriber task completes
// with this client, and subscribing records and logs the topic.
package com.google.firebase.messaging;

import android.util.Log;

import components.AppComponents;

import concurrent.Tasks;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import tasks.TaskImpl;

public final class FirebaseMessaging {
    public final TaskImpl topicsSubscriberTask = Tasks.forResult(this);
    public final Set<String> topics = new CopyOnWriteArraySet<>();

    public static FirebaseMessaging getInstance() {
        return AppComponents.get().provider(FirebaseMessaging.class);
    }

    /**
     * The returned task is already complete with a null result, while the real client's task
     * completes only after the server call.
     */
    public TaskImpl subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i("FirebaseMessaging", "subscribed to topic " + topic);
        return Tasks.forResult(null);
    }
}
