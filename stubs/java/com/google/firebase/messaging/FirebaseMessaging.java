// Stand-in for Firebase Cloud Messaging (the push service is not on this machine): records the
// topics the app subscribes to.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i("FirebaseMessaging", "subscribed to topic " + topic);
    }

    /** Stand-in only: the topics subscribed to. */
    public Set<String> getTopics() {
        return Collections.unmodifiableSet(topics);
    }
}
