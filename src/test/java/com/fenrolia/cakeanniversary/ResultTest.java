/*
 * Checks the result screen, EditFrameActivity, and My Creation against the creation folders named
 * by FrameRepository. The result screen takes its finished frame from the application under
 * "FrameFinal". It picks the dual or single folder from the "Category" extra, or from
 * CakeDualEditActivity.themeName when that extra is absent. Those folders live on disk and survive
 * between tests, so each test starts by emptying them. My Creation shows one pager page per
 * folder, lists newest files first, and offers back, up, rate and share.
 */
package com.fenrolia.cakeanniversary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenrolia.anniversarycakephotoframes.R;
import com.fenrolia.cakeanniversary.util.FrameRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

/**
 * The result screen and My Creation.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    /**
     * Built from the same paths the app writes to, so the test sees exactly what the screens save
     * and list.
     */
    private final File dual = new File(FrameRepository.dualPath);
    private final File single = new File(FrameRepository.singlePath);

    @Before
    public void emptyTheCreationsFolders() {
        // Only files are deleted and the folders are kept. listFiles returns null for a missing
        // folder, which becomes an empty array here.
        for (File folder : new File[]{dual, single}) {
            for (File file : Objects.requireNonNullElse(folder.listFiles(), new File[0])) {
                file.delete();
            }
        }
    }

    private static EditFrameActivity result(Intent intent) {
        return Robolectric.buildActivity(EditFrameActivity.class, intent).setup().get();
    }

    @Test
    public void theFrameIsSavedIntoTheFolderOfItsKindAndShared() {
        AnniCakeApplication.getInstance().putBitmap("FrameFinal", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        // The "Dual" category sends this save to the dual folder.
        result(new Intent().putExtra("Category", "Dual")).findViewById(R.id.btnSave).performClick();
        assertEquals(1, dual.listFiles().length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to " + FrameRepository.dualPath));
        // themeName is static, so this value also stays for anything later in the same process.
        CakeDualEditActivity.themeName = "single";
        // No Category extra, so the folder comes from themeName. No new putBitmap is made, so the
        // bitmap stored above serves this second save too.
        EditFrameActivity fromCakeEditor = result(new Intent());
        fromCakeEditor.findViewById(R.id.btnShare).performClick();
        File saved = single.listFiles()[0];
        // The started intent is a chooser, and the ACTION_SEND it wraps is its EXTRA_INTENT.
        Intent share = shadowOf(fromCakeEditor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share first saves the frame into the single folder and then streams that file's Uri.
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Still one file in the dual folder shows the share went only to the single folder.
        assertEquals(1, dual.listFiles().length);
    }

    @Test
    public void withoutAFrameNothingIsSaved() {
        EditFrameActivity result = result(new Intent().putExtra("Category", "Single"));
        // The missing frame is reported as soon as the screen opens, before any click.
        assertEquals(result.getString(R.string.no_frame), ShadowToast.getTextOfLatestToast());
        result.findViewById(R.id.btnSave).performClick();
        // The single folder may never have been created, so the check passes if it is either
        // missing or empty.
        assertFalse(single.exists() && single.list().length > 0);
    }

    private static View page(MyCreationActivity activity, File folder) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Each pager page is matched by the "path" argument it was given. requireView throws
            // if that page's view has not been created yet.
            if (folder.getPath().equals(page.requireArguments().getString("path"))) {
                return page.requireView();
            }
        }
        throw new AssertionError("no page for " + folder);
    }

    @Test
    public void myCreationListsEachFolderOnItsPageNewestFirst() throws IOException, ReflectiveOperationException {
        dual.mkdirs();
        File older = new File(dual, "a.jpg");
        File newer = new File(dual, "b.jpg");
        older.createNewFile();
        newer.createNewFile();
        // Timestamps of 1000 and 2000 milliseconds make b.jpg the newer file.
        older.setLastModified(1000);
        newer.setLastModified(2000);
        // The single folder is empty after the @Before step, so delete removes it. Its page then
        // shows the case of a missing folder.
        single.delete();
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // Lets work posted to the main looper during startup run before the pages are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView dualList = page(activity, dual).findViewById(R.id.rvCreations);
        assertEquals(2, dualList.getAdapter().getItemCount());
        Field shown = dualList.getAdapter().getClass().getDeclaredField("images");
        shown.setAccessible(true);
        // The adapter's private images list holds the files ordered by last-modified time, newest
        // first.
        assertEquals(List.of(newer, older), shown.get(dualList.getAdapter()));
        assertEquals(View.GONE, page(activity, dual).findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(View.VISIBLE, page(activity, single).findViewById(R.id.txtEmpty).getVisibility());

        activity.findViewById(R.id.singleframe).performClick();
        // Tapping the single tab moves the pager to page 1 and shows only that tab's underline
        // view.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewSingleframe).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewDualframe).getVisibility());
    }

    @Test
    public void myCreationGoesBackAndUpToHomeAndRatesAndSharesTheApp() {
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        activity.onBackPressed();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // assertEquals on getFlags demands exactly these two flags and no others. Back opens a
        // fresh task rooted at the older MainActivity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must carry the package name so that it points at this app.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
    }
}
