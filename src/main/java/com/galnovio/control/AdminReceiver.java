package com.galnovio.control;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin, named by SettingsActivity so the admin can be removed before uninstalling.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
