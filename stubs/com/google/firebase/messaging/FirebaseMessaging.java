// Stand-in for Firebase Cloud Messaging: com.google.firebase.messaging.FirebaseMessaging. No messaging
// service is reachable; the topic subscriptions are kept for the process and can be read by a test
// with the static getSubscribedTopics() (not part of the real SDK).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private static final Set<String> topics = new TreeSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        String name = check(topic);
        synchronized (topics) {
            topics.add(name);
        }
        return done();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        String name = check(topic);
        synchronized (topics) {
            topics.remove(name);
        }
        return done();
    }

    /** Test accessor (not in the real SDK): a copy of the topics this process is subscribed to. */
    public static Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return Collections.unmodifiableSet(new TreeSet<>(topics));
        }
    }

    private static String check(String topic) {
        String name = topic != null && topic.startsWith("/topics/") ? topic.substring(8) : topic;
        if (name == null || !name.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
        }
        return name;
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }
}
