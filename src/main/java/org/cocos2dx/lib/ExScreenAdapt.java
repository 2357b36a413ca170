package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * The game's screen-adaptation helper.
 */
public class ExScreenAdapt {
	/**
	 * "1" when the activity's window has a display cutout (a notch), else "0". Android reports
	 * cutouts from 9 (API 28) on, and only to a window that is attached to the screen.
	 */
	public static String hasNotch(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
			if (insets != null && insets.getDisplayCutout() != null) {
				return "1";
			}
		}
		return "0";
	}
}
