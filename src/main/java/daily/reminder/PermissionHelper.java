package daily.reminder;

import android.app.Activity;

public final class PermissionHelper {

	public static void requestPermissions(Activity activity, String[] permissions) {
		// 251 is the request code echoed back to onRequestPermissionsResult.
		activity.requestPermissions(permissions, 251);
	}
}
