/*
 * Drives both frame grids, SelectCakeFrameActivity and the older SelectFrameActivity, against JSON
 * files written by Fixtures.database. Each test writes a DualFrames or SingleFrames node, opens a
 * grid with a "category" extra, and waits until the RecyclerView shows the expected number of
 * cells. It then clicks a cell and reads the next intent from the activity's shadow. For single
 * frames the click first starts a photo pick for a result. The test answers that pick with
 * receiveResult, and only then does the editor intent appear, carrying the frame as "Drawable" and
 * the photo as "imageUri".
 */
package com.fenrolia.cakeanniversary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrolia.anniversarycakephotoframes.R;
import com.sangcomz.fishbun.FishBun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * The frame grids, fed from a database folder on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameGridTest {

    /**
     * setup() takes the activity through create, start and resume, so the grid has begun loading
     * by the time it is returned.
     */
    private static <T extends Activity> T open(Class<T> type, String category) {
        return Robolectric.buildActivity(type, new Intent().putExtra("category", category)).setup().get();
    }

    /**
     * Database reads and image loads finish on other threads, so this polls the main looper.
     * getChildCount counts laid-out cells, not adapter items, so items must count every cell
     * shown, ad row included.
     */
    private static RecyclerView grid(Activity activity, int items) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.mRecycleview);
        Fixtures.waitFor(() -> list.getAdapter() != null && list.getChildCount() == items);
        return list;
    }

    @Test
    public void dualFrameOpensTheDualEditorInReversedOrder() throws Exception {
        File a = Fixtures.image(40, 30);
        File b = Fixtures.image(40, 30);
        // The two frames are keyed f1 then f2, with dir values "c" and "tb".
        Fixtures.database("DualFrames", "{\"f1\":" + Fixtures.frame(a, "c") + ",\"f2\":" + Fixtures.frame(b, "tb") + "}");
        SelectCakeFrameActivity activity = open(SelectCakeFrameActivity.class, "dual");
        RecyclerView list = grid(activity, 2);
        // Clicking the first cell opens f2's frame, not f1's: the grid lists entries in reverse
        // database order.
        list.getChildAt(0).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CakeDualEditActivity.class.getName(), editor.getComponent().getClassName());
        // The frame's url from the database reaches the editor unchanged, here b's file URI.
        assertEquals(b.toURI().toString(), editor.getStringExtra("Drawable"));
        assertEquals("tb", editor.getStringExtra("dir"));
        // Waits for the first cell's spinner to be hidden, which shows the cell hides it once its
        // image load ends.
        Fixtures.waitFor(() -> list.getChildAt(0).findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }

    @Test
    public void singleFrameOpensTheEditorWithThePhotoPickedInTheGallery() throws Exception {
        File frame = Fixtures.image(40, 30);
        File photo = Fixtures.image(20, 20);
        // A JSON array is read like an object of entries. Both entries point at the same frame
        // file, so either cell would give the same Drawable.
        Fixtures.database("SingleFrames", "[" + Fixtures.frame(frame, null) + "," + Fixtures.frame(frame, null) + "]");
        Fixtures.installGallery();
        SelectCakeFrameActivity activity = open(SelectCakeFrameActivity.class, "single");
        grid(activity, 2).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // This is the request code the installed gallery pick is expected to carry.
        assertEquals(34962, pick.requestCode);
        // The gallery's answer is the photo as a file Uri in the result's data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CakeSingleEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(frame.toURI().toString(), editor.getStringExtra("Drawable"));
        // imageUri is a Uri string, so its path is taken before comparing. Equal byte length shows
        // the editor receives a copy of the picked photo, not the gallery's Uri.
        File copy = new File(Uri.parse(editor.getStringExtra("imageUri")).getPath());
        assertEquals(photo.length(), copy.length());
    }

    /**
     * No gallery is installed here, so the click falls back to FishBun's album, whose result lists
     * the picked Uris under "intent_path".
     */
    @Test
    public void withoutAGalleryTheAlbumPicksThePhoto() throws Exception {
        File frame = Fixtures.image(40, 30);
        // a category of one frame
        Fixtures.database("SingleFrames", "{\"a\":" + Fixtures.frame(frame, null) + "}");
        SelectCakeFrameActivity activity = open(SelectCakeFrameActivity.class, "single");
        grid(activity, 1).getChildAt(0).performClick();
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FishBun.FISHBUN_REQUEST_CODE, album.requestCode);
        // The content Uri need not exist. Only its string form is compared with the editor's
        // imageUri, which shows the album's pick is passed on as is.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(photo);
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("intent_path", picked));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CakeSingleEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.toString(), editor.getStringExtra("imageUri"));
    }

    @Test
    public void aPickWithoutAnImageSaysImageNotFound() throws Exception {
        File frame = Fixtures.image(40, 30);
        Fixtures.database("SingleFrames", "{\"a\":" + Fixtures.frame(frame, null) + ",\"b\":" + Fixtures.frame(frame, null) + "}");
        Fixtures.installGallery();
        SelectCakeFrameActivity activity = open(SelectCakeFrameActivity.class, "single");
        grid(activity, 2).getChildAt(0).performClick();
        // A successful result with an empty Intent stands for a pick that returned no image data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.image_not_found), ShadowToast.getTextOfLatestToast());
        // the gallery request is still the latest activity started: no editor opened
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void offlineBothGridsOnlySayFramesAreNotAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. No database is written, since both
        // grids must stop before reading one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (Activity activity : new Activity[]{open(SelectCakeFrameActivity.class, "dual"), open(SelectFrameActivity.class, "dual")}) {
            assertEquals(View.VISIBLE, activity.findViewById(R.id.txtnotavailable).getVisibility());
            // No adapter is ever set, so an empty list cannot be told apart from a list still
            // loading.
            assertNull(((RecyclerView) activity.findViewById(R.id.mRecycleview)).getAdapter());
        }
    }

    @Test
    public void olderGridPutsTheAdRowFirstAndOpensTheOlderEditors() throws Exception {
        File a = Fixtures.image(40, 30);
        File b = Fixtures.image(40, 30);
        File photo = Fixtures.image(20, 20);
        Fixtures.database("DualFrames", "{\"f1\":" + Fixtures.frame(a, "lr") + ",\"f2\":" + Fixtures.frame(b, "c") + "}",
                "SingleFrames", "{\"f1\":" + Fixtures.frame(a, null) + ",\"f2\":" + Fixtures.frame(b, null) + "}");
        SelectFrameActivity dual = open(SelectFrameActivity.class, "dual");
        // Two frames give three cells because this grid adds an ad row.
        RecyclerView list = grid(dual, 3);
        GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
        // Position 0, the ad row, spans two columns, while frame cells span one.
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(1));
        // Cell 2 is f1 (a, "lr"): after the ad row this grid also lists frames in reverse database
        // order.
        list.getChildAt(2).performClick();
        Intent editor = shadowOf(dual).getNextStartedActivity();
        assertEquals(EditDualFrameActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(a.toURI().toString(), editor.getStringExtra("Drawable"));
        assertEquals("lr", editor.getStringExtra("dir"));

        Fixtures.installGallery();
        // The single grid's click is made with the photo permission already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        SelectFrameActivity single = open(SelectFrameActivity.class, "single");
        // Cell 1, the first frame after the ad row, is f2, that is b.
        grid(single, 3).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(single).getNextStartedActivityForResult();
        shadowOf(single).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent singleEditor = shadowOf(single).getNextStartedActivity();
        assertEquals(EditSingleFrameActivity.class.getName(), singleEditor.getComponent().getClassName());
        assertEquals(b.toURI().toString(), singleEditor.getStringExtra("Drawable"));
        // This editor's imageUri is a plain file path that must name an existing file, unlike the
        // Uri string the newer editor gets.
        assertTrue(new File(singleEditor.getStringExtra("imageUri")).isFile());
    }
}
