/*
 * A lazily created, synchronized singleton map from a name to an Activity;
 * PhotoAlbum$PortPluginActivity registers in onCreate and removes itself in onDestroy under its
 * class name.
 */
package com.taltevia.photoalbum_camera.manager;

import android.app.Activity;

import java.util.HashMap;

/**
 * Keeps the library's open screens by class name, so helpers without a context of their own (the
 * damaged-image placeholder in PhotoAlbumPresense) can reach them.
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	/**
	 * One entry per name: putting a second activity under the same name replaces the first.
	 */
	private final HashMap<String, Activity> mActivities = new HashMap<>();

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public synchronized void putActivity(String name, Activity activity) {
		mActivities.put(name, activity);
	}

	public synchronized void removeActivity(String name) {
		mActivities.remove(name);
	}

	public synchronized Activity getActivity(String name) {
		return mActivities.get(name);
	}
}
