/*
 * Android permission and location-setting checks. Each check method returns whether ActivityCompat
 * reports one permission as granted. Each verify method requests a group of permissions only when
 * that same permission is missing, and it casts the Context to Activity, so callers must pass an
 * Activity. The outcome arrives in that Activity's onRequestPermissionsResult under
 * permsRequestCode.
 */
package com.Player.web.websocket;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

@SuppressLint("InlinedApi")
public class PermissionUtils {
 	/**
	 * @return 为true代表已开启，为false代表未开启
	 */
	public static boolean checkGPSIsOpen(Context context) {
		boolean isOpen = false;
		// From API 19 the LOCATION_MODE setting decides: anything but OFF counts as open, and a
		// missing setting counts as closed. Older releases count location as open when any
		// provider is listed in LOCATION_PROVIDERS_ALLOWED.
		if (Build.VERSION.SDK_INT >= 19) {
			int locationMode = 0;
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);
				isOpen = locationMode != Settings.Secure.LOCATION_MODE_OFF;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				isOpen = false;
			}
		} else {
			String locationProviders = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			isOpen = !TextUtils.isEmpty(locationProviders);
		}
		return isOpen;
	}
   
    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted; read access is not checked here.
     */
    public static boolean checkStoragePermission(final Activity activity) {
    	boolean hasPermission = false;
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
        	hasPermission = false;
        } else {
        	hasPermission = true;
        }
		return hasPermission;
    }
	/**
	 * The gate is WRITE_EXTERNAL_STORAGE alone, yet the request asks for both read and write.
	 */
	public static void verifyStoragePermissions(Context activity, int permsRequestCode) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			String[] PERMISSIONS_STORAGE = {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			ActivityCompat.requestPermissions((Activity) activity, PERMISSIONS_STORAGE,permsRequestCode
			);
		}
	}
 
	/**
	 * Logs the raw checkSelfPermission value, PERMISSION_GRANTED or PERMISSION_DENIED, before
	 * mapping it to a boolean.
	 */
	public static boolean checkCameraPermission(final Context activity) {
		boolean hasPermission = false;
		// Check if we have camera permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
		Log.d("permission", "Manifest.permission.CAMERA="+permission);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			hasPermission = false;
		} else {
			hasPermission = true;
		}
		return hasPermission;
	}
	/**
	 * Requests only CAMERA, and only when it is not already granted.
	 */
	public static void verifyCameraPermissions(Context activity, int permsRequestCode) {
		// Check if we have camera permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			String[] perms = { Manifest.permission.CAMERA };
			ActivityCompat.requestPermissions((Activity) activity, perms, permsRequestCode);
		}
	}

	public static boolean checkRecordePermission(final Context activity) {
		boolean hasPermission = false;
		// Check if we have record audio permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			hasPermission = false;
		} else {
			hasPermission = true;
		}
		return hasPermission;
	}

	/**
	 * Requests RECORD_AUDIO alone, and only when it is missing.
	 */
	public static void verifyRecordePermissions(Context activity, int permsRequestCode) {
		// Check if we have record audio permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			String[] perms = { Manifest.permission.RECORD_AUDIO };
			ActivityCompat.requestPermissions((Activity) activity, perms, permsRequestCode);
		}
	}
	/**
	 * The only test is ACCESS_FINE_LOCATION; ACCESS_WIFI_STATE is not consulted.
	 */
	public static boolean checkWifiPermission(final Context activity) {
		boolean hasPermission = false;
		// Check if we have fine location permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			hasPermission = false;
		} else {
			hasPermission = true;
		}
		return hasPermission;
	}
	/**
	 * The gate is fine location, but the request adds coarse location and ACCESS_WIFI_STATE, so
	 * all three are asked for together.
	 */
	public static void verifyWifiPermissions(Context activity, int permsRequestCode) {
		// Check if we have fine location permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			String[] perms = { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_WIFI_STATE};
			ActivityCompat.requestPermissions((Activity) activity, perms, permsRequestCode);
		}
	}
}
