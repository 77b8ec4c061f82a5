/*
 * Checks the Splash screen's permission-gated start and the tiles of both home screens. Splash
 * asks for READ_MEDIA_IMAGES and starts nothing until the answer arrives. After a grant it opens
 * StartMainActivity three seconds later and finishes; after a denial it finishes at once and opens
 * nothing. The home tests click each tile and read the intent it starts, including the store links
 * and what happens when no store app can take them.
 */
package com.fenrolia.cakeanniversary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.fenrolia.anniversarycakephotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The splash screen and the two home screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * getNextStartedActivity removes the intent from the shadow's queue. Each call therefore
     * returns the oldest intent not yet read, or null if there is none.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashOpensHomeThreeSecondsAfterThePhotoPermissionIsGranted() {
        // setup() runs onCreate, which is where Splash makes its permission request.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked[0]);
        // Reading that intent off the queue leaves only intents Splash starts itself for the
        // checks below.
        shadowOf(splash).getNextStartedActivity(); // the permission dialog
        // Five idle seconds with no answer and nothing started show the three-second timer does
        // not begin at launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The callback is called directly with request code 1, so the grant is never recorded on
        // the shadow application.
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(StartMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows Splash removes itself so that Back from home does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashClosesOnADenial() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(splash).getNextStartedActivity(); // the permission dialog
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        // Six idle seconds cover the three-second delay twice, showing that a denial leaves no
        // delayed start behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        StartMainActivity home = Robolectric.buildActivity(StartMainActivity.class).setup().get();
        Intent single = click(home, R.id.ivSingleFrame);
        assertEquals(SelectCakeFrameActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("single", single.getStringExtra("category"));
        // Only the category extra is checked, as the destination class is the same as for the
        // single tile.
        assertEquals("dual", click(home, R.id.ivDualFrame).getStringExtra("category"));
        assertEquals(MyCreationActivity.class.getName(), click(home, R.id.ivMyCreation).getComponent().getClassName());
        // Rate opens the market page of this app's own package.
        assertEquals(Uri.parse("market://details?id=" + home.getPackageName()), click(home, R.id.ivRateApp).getData());
        assertEquals("play.google.com", click(home, R.id.ivMoreApp).getData().getHost());
        home.onBackPressed();
        // Back starts the launcher's home intent rather than returning to Splash.
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The ad placeholder stays empty in this run, with no ad view added to it.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.fl_adplaceholder)).getChildCount());
    }

    @Test
    public void withoutAStoreRateOpensTheWebPageAndMoreAppsSaysSo() {
        StartMainActivity home = Robolectric.buildActivity(StartMainActivity.class).setup().get();
        String webPage = "http://play.google.com/store/apps/details?id=" + home.getPackageName();
        Fixtures.installActivityFor(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), "com.example.browser", "Browse");
        // With checkActivities on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException. Only the web page is resolvable here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The market link fails, so Rate falls back to the http store page for the same package.
        assertEquals(Uri.parse(webPage), click(home, R.id.ivRateApp).getData());
        home.findViewById(R.id.ivMoreApp).performClick();
        // More Apps has no fallback and shows this toast instead.
        assertEquals("Activity not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderHomeOpensTheOlderGridAndTheOtherApp() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent dual = click(home, R.id.ivDualFrame);
        assertEquals(SelectFrameActivity.class.getName(), dual.getComponent().getClassName());
        assertEquals("dual", dual.getStringExtra("category"));
        assertEquals("single", click(home, R.id.ivSingleFrame).getStringExtra("category"));
        assertEquals(MyCreationActivity.class.getName(), click(home, R.id.ivMyCreation).getComponent().getClassName());
        // The older home's banner links to the market page of a fixed other package.
        assertEquals(Uri.parse("market://details?id=com.example.goodmorning"), click(home, R.id.ivAdBanner).getData());
    }
}
