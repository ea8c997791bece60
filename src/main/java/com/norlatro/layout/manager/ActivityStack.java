/*
 * Keeps the SDK's live activities in one LinkedHashMap keyed by class name and identity hash, so
 * iteration runs from oldest to newest. Lookups skip finishing activities while isEmpty counts
 * them, and closeAllActivity empties the map at once instead of waiting for each onDestroy.
 */
package com.norlatro.layout.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's own activities that are alive (panel, pay centre, web pay pages), in the order they
 * were opened. BaseActivity adds each one in onCreate and removes it in onDestroy with the key that
 * putActivity returned; the pay pages find each other by class name.
 */
public class ActivityStack {
    private static ActivityStack instance;

    private final LinkedHashMap<String, Activity> activities = new LinkedHashMap<>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * The key is the class name plus the instance's identity, so two instances of one page are
     * kept apart.
     */
    public String putActivity(String className, Activity activity) {
        // E.g. two instances of class A give keys like "A@1a2b" and "A@3c4d"; removeActivity needs
        // this exact string back.
        String key = className + "@" + Integer.toHexString(System.identityHashCode(activity));
        activities.put(key, activity);
        return key;
    }

    public void removeActivity(String key) {
        activities.remove(key);
    }

    /**
     * The newest live instance of that class, or null.
     */
    public Activity getActivity(String className) {
        Activity found = null;
        for (Map.Entry<String, Activity> entry : activities.entrySet()) {
            // The trailing "@" keeps "Pay" from matching a key that starts "PayCenter@".
            if (entry.getKey().startsWith(className + "@") && !entry.getValue().isFinishing()) {
                // No break: the scan continues so the last match, the newest, wins.
                found = entry.getValue();
            }
        }
        return found;
    }

    /**
     * True while any held activity is not finishing.
     */
    public boolean isActivityExist() {
        for (Activity activity : activities.values()) {
            if (!activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return activities.isEmpty();
    }

    /**
     * Finishes every held activity (logout). Each one removes itself again in onDestroy.
     */
    public void closeAllActivity() {
        // Finishes a copy of the values so any change to the map while finishing cannot disturb
        // the loop.
        for (Activity activity : new ArrayList<>(activities.values())) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once, so the later removeActivity calls from onDestroy find nothing to
        // remove.
        activities.clear();
    }
}
