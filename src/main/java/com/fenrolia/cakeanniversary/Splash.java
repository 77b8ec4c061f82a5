/*
 * Splash screen that asks for image-storage permission and opens StartMainActivity only once
 * AnniCakeApplication.permissionGranted is true. onCreate sets that flag from
 * checkStoragePermission and prepares launchRunnable. onResume posts it after delayMillis, and
 * navigateNext posts itself again every delayMillis until the flag is true. onPause cancels any
 * pending run, and onRequestPermissionsResult updates the flag or closes the splash.
 */
package com.fenrolia.cakeanniversary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenrolia.anniversarycakephotoframes.R;
import com.google.android.gms.ads.MobileAds;

public class Splash extends Activity {
    private long delayMillis = 3000;
    private Runnable launchRunnable;
    private Handler handler = new Handler();

    /**
     * If the flag is still false, nothing opens yet; the check runs again delayMillis later, so
     * the splash keeps polling until the permission result sets the flag.
     */
    private void navigateNext() {
        if (AnniCakeApplication.permissionGranted) {
            startActivity(new Intent(this, StartMainActivity.class));
            finish();
            return;
        }
        handler.postDelayed(launchRunnable, delayMillis);
    }

    /**
     * API 33 and up asks only for READ_MEDIA_IMAGES. API 23 to 32 needs both external-storage
     * permissions. Below 23 it returns true at once. Every request uses code 1, and the method
     * returns false whenever it has to ask.
     */
    public boolean checkStoragePermission() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (currentapiVersion >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                    return false;
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        MobileAds.initialize(getApplicationContext());
        super.onCreate(bundle);
        setContentView(R.layout.splash);
        AnniCakeApplication.permissionGranted = checkStoragePermission();
        // Assigned here so that the first onResume finds it non-null and schedules it.
        launchRunnable = () -> navigateNext();
        AdsManager.getInstance().loadInterstitial(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (launchRunnable != null) {
            handler.removeCallbacks(launchRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides the outcome, and an empty result array leaves the flag
        // unchanged. A denial closes the splash instead of waiting.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AnniCakeApplication.permissionGranted = true;
            } else {
                AnniCakeApplication.permissionGranted = false;
                finish();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (launchRunnable != null) {
            handler.postDelayed(launchRunnable, delayMillis);
        }
    }
}
