/*
 * Starts an activity of the given class from the calling activity, with an optional bundle as its
 * extras.
 */
package com.belrero.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityUtil {

	public static void openActivity(Activity activity, Class<?> cls) {
		// Passing a null bundle leaves the intent without extras.
		openActivity(activity, cls, null);
	}

	/** The bundle, if any, becomes the intent's extras. */
	public static void openActivity(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
