package com.pelviria.jeffclub.utils;

import android.support.annotation.StringRes;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelviria.jeffclub.BaseApplication;

import java.util.Map;

/**
 * Sends Google Analytics hits through the application's single default tracker.
 */
public class Tag {

	public static void sendPage(@StringRes int id, Object... args) {
		Tracker mTracker = BaseApplication.getInstance().getDefaultTracker();
		// The screen name stays set on the shared tracker, so later hits from it carry this name
		// too.
		mTracker.setScreenName(BaseApplication.getContext().getString(id, args));
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * 
	 * @param id
	 *            The ID of string to be used as the tags label
	 * @param args
	 *            Arguments to be used to format tag label
	 */
	public static void sendTapEvent(@StringRes int id, Object... args) {
		Tracker mTracker = BaseApplication.getInstance().getDefaultTracker();
		// Build and send an Event.
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
		eventBuilder.setCategory("Navigation");
		eventBuilder.setAction("tap");
		// Formats the string resource with args; too few args for its placeholders throws.
		eventBuilder.setLabel(BaseApplication.getContext().getString(id, args));
		Map<String, String> event = eventBuilder.build();
		
		mTracker.send(event);
	}
}
