/*
 * Asks for write-settings access under request code 10013 and, on return, re-checks the permission
 * itself rather than the result code. It then either opens SettingsActivity or shows a toast and
 * finishes. Both openSettings and the denial path call finish, so this activity does not remain
 * behind the settings screen.
 */
package com.galnovio.control.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Opens SettingsActivity once write-settings access is held, asking the system for it first on API
 * 23 and above; below that the access comes with the install.
 */
public class PermissionWriteSettings extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkWriteSettings();

    }

    private void checkWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                // The system screen's result arrives in onActivityResult with request code 10013.
                this.startActivityForResult(intent, 10013);
            } else {
                openSettings();
            }
        } else {
            openSettings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted; only the current canWrite state decides.
        if (requestCode == 10013) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.System.canWrite(this)) {
                    openSettings();
                } else {
                    Toast.makeText(this, "Write_settings permission is denided , iPanel can't open", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Finishing right after the start means back from SettingsActivity does not return here.
     */
    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }
}
