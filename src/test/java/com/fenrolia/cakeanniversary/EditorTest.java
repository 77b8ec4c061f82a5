/*
 * Runs each of the four editor activities under Robolectric, using a 60x40 frame and a 30x20 photo
 * stored as local files. Every test starts an editor through open, which passes the frame URI, a
 * dir code and a photo URI as intent extras and then waits for the loading spinner to hide.
 * Filling a slot means tapping the canvas, answering the gallery request that comes back with
 * request code 34962 using the photo file, and waiting for the slot's drawable to appear. Touches
 * are sent as hand-made MotionEvents, and the main looper is idled so that posted work runs before
 * each assertion. The tests cover the photo slots and placeholders, the frame strip, the tools,
 * stickers, text and Back.
 */
package com.fenrolia.cakeanniversary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrolia.anniversarycakephotoframes.R;
import com.fenrolia.cakeanniversary.text.TextStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Semaphore;

import sticker.StickerView;

/**
 * The two dual editors and the two single editors, each run through the same
 * steps, with a frame, a photo and the frame strip's database on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Tests that loop over this list open a fresh editor for each entry, and a failure names no
     * editor, so the order shows which editor the loop had reached.
     */
    private static final List<Class<? extends AppCompatActivity>> EDITORS = List.of(CakeDualEditActivity.class,
            EditDualFrameActivity.class, CakeSingleEditActivity.class, EditSingleFrameActivity.class);

    /**
     * The frame's 60x40 size matters: the single-editor tests check that the canvas height is its
     * width times 40/60.
     */
    private File frame;
    private File photo;

    @Before
    public void setUp() throws Exception {
        frame = Fixtures.image(60, 40);
        photo = Fixtures.image(30, 20);
        // the frame strip's frames are other pictures than the editor's first frame
        Fixtures.database("Frames", "{\"a\":" + Fixtures.frame(Fixtures.image(60, 40), "tt")
                + ",\"b\":" + Fixtures.frame(Fixtures.image(60, 40), "bb") + "}");
        Fixtures.installGallery();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * photoUri may be null only for dual editors. The && stops before photoUri.equals because
     * isSingle is false for them. A single editor given an unloadable URI skips the photo wait,
     * because its drawable would never arrive.
     */
    private <T extends AppCompatActivity> T open(Class<T> type, String dir, String photoUri) throws InterruptedException {
        T editor = Robolectric.buildActivity(type, new Intent().putExtra("Drawable", frame.toURI().toString())
                .putExtra("dir", dir).putExtra("imageUri", photoUri)).setup().get();
        Fixtures.waitFor(() -> visible(editor, R.id.progressbarmain) == View.GONE);
        if (isSingle(editor) && photoUri.equals(photo.toURI().toString())) {
            Fixtures.waitFor(() -> photoView(editor).getDrawable() != null);
        }
        return editor;
    }

    /**
     * An editor with its (first) photo in place: single editors get it from the grid, dual ones
     * from a touch on the slot.
     */
    private AppCompatActivity openWithPhoto(Class<? extends AppCompatActivity> type) throws InterruptedException {
        AppCompatActivity editor = open(type, "c", photo.toURI().toString());
        if (!isSingle(editor)) {
            // Dual editors get their photo by a pick into the first slot, not from the imageUri
            // extra.
            pickInto(editor, R.id.ivPhto);
        }
        return editor;
    }

    private static boolean isSingle(Activity editor) {
        // Only the single layouts contain ivSinglePhto, so its presence tells the two kinds of
        // editor apart.
        return editor.findViewById(R.id.ivSinglePhto) != null;
    }

    private static ImageView photoView(Activity editor) {
        return editor.findViewById(isSingle(editor) ? R.id.ivSinglePhto : R.id.ivPhto);
    }

    private static Bitmap shown(ImageView view) {
        // Assumes the photo view holds a BitmapDrawable. Any other drawable fails with a
        // ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Touches the middle of the slot on the canvas, through the frame and the slot's placeholder.
     */
    private void pickInto(AppCompatActivity editor, int slot) throws InterruptedException {
        ImageView view = editor.findViewById(slot);
        // The tap goes to the canvas, not to the slot view, so it passes through the frame and the
        // placeholder above the slot the way a finger would. The slot's left and top are in the
        // canvas's coordinates, which gives the slot's centre.
        tap(canvas(editor), view.getLeft() + view.getWidth() / 2f, view.getTop() + view.getHeight() / 2f);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(34962, pick.requestCode);
        // Delivers the gallery's answer to the editor's onActivityResult, with the photo file's
        // URI as the picked data.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Fixtures.waitFor(() -> view.getDrawable() != null);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event whose down time and event time are the same instant.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // performClick on ACTION_UP posts its work, so idling the main looper makes the tap's
        // effects visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(AppCompatActivity editor) throws InterruptedException {
        // Clearing first makes sure the activity checked below was started by this Next, not by
        // anything earlier.
        shadowOf(editor).clearNextStartedActivities();
        shadowOf(editor).clickMenuItem(R.id.next);
        Fixtures.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditFrameActivity.class.getName(), result.getComponent().getClassName());
        // The composed picture is expected to be stored in the application under "FrameFinal" by
        // the time the result screen starts.
        assertNotNull(AnniCakeApplication.getInstance().getBitmap("FrameFinal"));
        return result;
    }

    private static ViewGroup canvas(Activity editor) {
        return editor.findViewById(R.id.rlMain);
    }

    private static View last(ViewGroup group) {
        // Stickers and text views are added at the end of the canvas, so its last child is the one
        // added most recently.
        return group.getChildAt(group.getChildCount() - 1);
    }

    private static void click(Activity editor, int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visible(Activity editor, int id) {
        return editor.findViewById(id).getVisibility();
    }

    @Test
    public void cakeDualEditorFillsEachTouchedSlotAndEndsInTheResultScreen() throws Exception {
        CakeDualEditActivity editor = open(CakeDualEditActivity.class, "c", null);
        assertEquals(View.VISIBLE, visible(editor, R.id.ivaad1));
        // The second slot is filled first to show that each slot fills on its own: the first slot
        // keeps its placeholder and still has no drawable.
        pickInto(editor, R.id.ivPhto2);
        assertEquals(View.GONE, visible(editor, R.id.ivadd2));
        assertEquals(View.VISIBLE, visible(editor, R.id.ivaad1));
        assertNull(photoView(editor).getDrawable());
        pickInto(editor, R.id.ivPhto);
        assertEquals(View.GONE, visible(editor, R.id.ivaad1));
        next(editor);
        // themeName is static, so it is read from the class even after the editor has moved to the
        // result screen.
        assertEquals("dual", CakeDualEditActivity.themeName);
    }

    @Test
    public void olderDualEditorFillsEachTouchedSlotAndEndsInTheResultScreen() throws Exception {
        // The dir code "lr" makes this editor show its left-side placeholders.
        EditDualFrameActivity editor = open(EditDualFrameActivity.class, "lr", null);
        assertEquals(View.VISIBLE, visible(editor, R.id.ivaadLeft2));
        pickInto(editor, R.id.ivPhto);
        assertEquals(View.GONE, visible(editor, R.id.ivaadLeft1));
        assertEquals(View.VISIBLE, visible(editor, R.id.ivaadLeft2));
        pickInto(editor, R.id.ivPhto2);
        assertEquals(View.GONE, visible(editor, R.id.ivaadLeft2));
        assertEquals("Dual", next(editor).getStringExtra("Category"));
    }

    @Test
    public void cakeSingleEditorSizesTheCanvasToTheFrameAndEndsInTheResultScreen() throws Exception {
        CakeSingleEditActivity editor = open(CakeSingleEditActivity.class, null, photo.toURI().toString());
        ViewGroup.LayoutParams canvas = canvas(editor).getLayoutParams();
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, canvas.width);
        // The tolerance of one pixel allows for rounding. For example, a width of 320 gives a
        // height of 213.33, which is held as 213.
        assertEquals(canvas.width * 40 / 60, canvas.height, 1);
        assertEquals(View.VISIBLE, photoView(editor).getVisibility());
        next(editor);
        assertEquals("single", CakeDualEditActivity.themeName);
    }

    @Test
    public void olderSingleEditorSizesTheCanvasToTheFrameAndEndsInTheResultScreen() throws Exception {
        EditSingleFrameActivity editor = open(EditSingleFrameActivity.class, null, photo.toURI().toString());
        ViewGroup.LayoutParams canvas = canvas(editor).getLayoutParams();
        assertEquals(canvas.width * 40 / 60, canvas.height, 1);
        assertEquals(View.VISIBLE, photoView(editor).getVisibility());
        assertEquals("Single", next(editor).getStringExtra("Category"));
    }

    @Test
    public void dualPlaceholdersFollowTheDirCodeOfTheFrameAndOfTheFrameStrip() throws Exception {
        for (Class<? extends AppCompatActivity> type : List.of(CakeDualEditActivity.class, EditDualFrameActivity.class)) {
            // The dir code "tb" shows the top and bottom placeholders and hides the centre one,
            // ivaad1.
            AppCompatActivity editor = open(type, "tb", null);
            assertEquals(View.VISIBLE, visible(editor, R.id.ivaadTop1));
            assertEquals(View.VISIBLE, visible(editor, R.id.ivaddBottom2));
            assertEquals(View.GONE, visible(editor, R.id.ivaad1));
            click(editor, R.id.llframe);
            RecyclerView strip = editor.findViewById(R.id.mRecycleview);
            // The strip holds two items because the database fixture has two frames.
            Fixtures.waitFor(() -> strip.getChildCount() == 2);
            strip.getChildAt(0).performClick(); // the database's last frame, "bb"
            Fixtures.waitFor(() -> visible(editor, R.id.progressbarmain) == View.GONE);
            assertEquals(View.GONE, visible(editor, R.id.ivaadTop1));
            assertEquals(View.VISIBLE, visible(editor, R.id.ivaadBottom1));
            assertEquals(View.VISIBLE, visible(editor, R.id.ivaddBottom2));
            // with the first slot filled, another frame shows the placeholder of the second alone
            pickInto(editor, R.id.ivPhto);
            strip.getChildAt(1).performClick(); // "tt"
            Fixtures.waitFor(() -> visible(editor, R.id.progressbarmain) == View.GONE);
            assertEquals(View.GONE, visible(editor, R.id.ivaadTop1));
            // After "tt" is chosen with the first slot filled, only the second slot's top
            // placeholder shows.
            assertEquals(View.VISIBLE, visible(editor, R.id.ivaddTop2));
        }
    }

    @Test
    public void aClosedDualEditorTakesNoFramesThatArriveAfterIt() throws Exception {
        // the database answers only when the test lets it, after the editor is closed
        Semaphore closed = new Semaphore(0);
        Semaphore answered = new Semaphore(0);
        // Port 0 lets the system pick a free port. The handler blocks on closed, so no answer
        // leaves before the test releases it.
        HttpServer database = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        database.createContext("/", exchange -> {
            try {
                closed.acquire();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = ("{\"a\":" + Fixtures.frame(frame, "tt") + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            answered.release();
        });
        database.start();
        try {
            // The property is set to this server's address before either editor is built.
            System.setProperty("firebase_database_url", "http://localhost:" + database.getAddress().getPort());
            for (Class<? extends AppCompatActivity> type : List.of(CakeDualEditActivity.class, EditDualFrameActivity.class)) {
                ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(type,
                        new Intent().putExtra("Drawable", frame.toURI().toString()).putExtra("dir", "c")).setup();
                RecyclerView strip = controller.get().findViewById(R.id.mRecycleview);
                // Destroys the editor while its request is still waiting for an answer.
                controller.pause().stop().destroy();
                closed.release();
                // Waits until the response has been written, then the sleep and the idle give any
                // late handling time to run on the main looper.
                answered.acquire();
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                // A strip with no adapter shows that the answer which arrived after destroy was
                // never applied.
                assertNull(strip.getAdapter());
            }
        } finally {
            database.stop(0);
        }
    }

    @Test
    public void withoutAPhotoTheToolsSaySetImageFirst() throws Exception {
        for (Class<? extends AppCompatActivity> type : EDITORS) {
            // missing.png is never created, so the editor opens with no photo.
            AppCompatActivity editor = open(type, "c", new File(photo.getParent(), "missing.png").toURI().toString());
            // no looper turn between a tap and its toast, so a late "File Not Found" can't come between
            for (int tool : new int[]{R.id.llflip, R.id.llbrightness}) {
                ShadowToast.reset();
                editor.findViewById(tool).performClick();
                assertEquals("Set Image First", ShadowToast.getTextOfLatestToast());
            }
            // The brightness tap was refused, so its adjust panel stays hidden.
            assertEquals(View.GONE, visible(editor, R.id.llAdjust));
            editor.findViewById(R.id.e_sepia).performClick();
            // The effect button's message is expected with a lower-case "image", unlike the
            // message of the two tools.
            assertEquals("Set image first", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void brightnessFiltersThePhotoFlipMirrorsItAndNoneShowsItAsLoaded() throws Exception {
        for (Class<? extends AppCompatActivity> type : EDITORS) {
            AppCompatActivity editor = openWithPhoto(type);
            ImageView photoView = photoView(editor);
            click(editor, R.id.llbrightness);
            assertEquals(View.VISIBLE, visible(editor, R.id.llAdjust));
            ((SeekBar) editor.findViewById(R.id.seekbarBrightness)).setProgress(40);
            ColorMatrix brightness = new ColorMatrix();
            ((ColorMatrixColorFilter) photoView.getColorFilter()).getColorMatrix(brightness);
            // Index 4 of the ColorMatrix array is the constant added to the red channel, and the
            // test expects it to equal the seekbar progress of 40.
            assertEquals(40, brightness.getArray()[4], 0);
            click(editor, R.id.llflip);
            // Robolectric's bitmap description records the transform that made the bitmap, and
            // "scale -1.0 1.0" is a horizontal mirror.
            assertTrue(shadowOf(shown(photoView)).getDescription().contains("scale -1.0 1.0"));
            editor.findViewById(R.id.effect_none).performClick();
            assertFalse(shadowOf(shown(photoView)).getDescription().contains("scale -1.0 1.0"));
        }
    }

    @Test
    public void aTouchedPhotoMovesWithOneFingerAndZoomsAndRotatesWithTwo() throws Exception {
        AppCompatActivity editor = openWithPhoto(EditSingleFrameActivity.class);
        ImageView photoView = photoView(editor);
        ViewGroup canvas = canvas(editor);
        float x = photoView.getLeft() + photoView.getWidth() / 2f;
        float y = photoView.getTop() + photoView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down lands 20 px left of and 30 px above the photo's centre, and the move goes to
        // the centre. ImageTouchListener adds the raw deltas, so the translation becomes 20 and
        // 30.
        touch(canvas, MotionEvent.ACTION_DOWN, x - 20, y - 30);
        touch(canvas, MotionEvent.ACTION_MOVE, x, y);
        assertEquals(20, photoView.getTranslationX(), 0.01);
        assertEquals(30, photoView.getTranslationY(), 0.01);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[0].id = 0;
        fingers[1].id = 1;
        // The fingers start 20 px apart along x and move to 40 px apart along y. The distance
        // doubles, giving scale 1 × 40/20 = 2, and the angle goes from 0 to 90 degrees.
        MotionEvent.PointerCoords[] apart = {coords(x, y), coords(x + 20, y)};
        MotionEvent.PointerCoords[] wider = {coords(x, y), coords(x, y + 40)};
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, apart, 0, 0, 1, 1, 0, 0, 0, 0));
        // ImageTouchListener works from the values stored when the second finger landed, so the
        // second identical move gives 2 and 90 again rather than compounding them to 4 and 180.
        for (int move = 0; move < 2; move++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, fingers, wider, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertEquals(2, photoView.getScaleX(), 0.01);
        assertEquals(90, photoView.getRotation(), 0.01);
    }

    private static MotionEvent.PointerCoords coords(float x, float y) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        return coords;
    }

    @SuppressWarnings("unchecked")
    private static List<View> stickerList(Activity editor) throws ReflectiveOperationException {
        Field field;
        try {
            // The list is read by reflection under either of two field names, stickerViews or
            // overlayViews, whichever the editor declares.
            field = editor.getClass().getDeclaredField("stickerViews");
        } catch (NoSuchFieldException e) {
            field = editor.getClass().getDeclaredField("overlayViews");
        }
        field.setAccessible(true);
        return (List<View>) field.get(editor);
    }

    @Test
    public void stickersAreAddedSelectedBroughtToFrontAndDeleted() throws Exception {
        for (Class<? extends AppCompatActivity> type : EDITORS) {
            AppCompatActivity editor = openWithPhoto(type);
            ViewGroup canvas = canvas(editor);
            click(editor, R.id.llsticker);
            assertEquals(View.VISIBLE, visible(editor, R.id.ll_bottomview));
            RecyclerView strip = editor.findViewById(R.id.rv_sticker);
            Fixtures.waitFor(() -> strip.getChildCount() > 1);
            strip.getChildAt(0).findViewById(R.id.img_display).performClick();
            // Each sticker click adds a sticker at the end of the canvas, so last picks up the one
            // just added.
            StickerView first = (StickerView) last(canvas);
            strip.getChildAt(1).findViewById(R.id.img_display).performClick();
            StickerView second = (StickerView) last(canvas);
            shadowOf(Looper.getMainLooper()).idle(); // lays the new stickers out
            float midX = canvas.getWidth() / 2f;
            float midY = canvas.getHeight() / 2f;
            // the second sticker, on top, is dragged aside; then the first is touched and so selected
            touch(canvas, MotionEvent.ACTION_DOWN, midX, midY);
            // Both stickers are centred in the same place, so the down hits the second, topmost
            // sticker, and the move carries it a full canvas width away from the middle.
            touch(canvas, MotionEvent.ACTION_MOVE, midX + canvas.getWidth(), midY);
            touch(canvas, MotionEvent.ACTION_UP, midX + canvas.getWidth(), midY);
            assertSame(second, stickerList(editor).get(1));
            tap(canvas, midX, midY);
            // Only the first sticker is still under the centre, and touching it brings it to the
            // end of the list.
            assertSame(first, stickerList(editor).get(1));
            // the first sticker's delete handle sits at its top right corner
            float half = Math.min(canvas.getWidth(), canvas.getHeight()) / 4f;
            // The placement makes a sticker's longer side half the canvas's shorter side, so for a
            // square sticker the top right corner is a quarter of that side from the centre on
            // each axis. The handle's doubled hit radius leaves room for some difference.
            tap(canvas, midX + half, midY - half);
            assertEquals(-1, canvas.indexOfChild(first));
            assertEquals(List.of(second), stickerList(editor));
        }
    }

    @Test
    public void textIsAddedEditedAndRemovedThroughTheTextPanel() throws Exception {
        // Index 1 of the palette matches the second colour swatch that addText clicks.
        int gray = AnniCakeApplication.getInstance().getColorPalette().get(1);
        for (Class<? extends AppCompatActivity> type : EDITORS) {
            AppCompatActivity editor = openWithPhoto(type);
            TextStickerView text = addText(editor, "Happy");
            // Done closes the text panel fragment.
            assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment));
            assertEquals("Happy", text.getText());
            assertEquals(gray, text.getTextColor());
            TextStickerView newer = addText(editor, "Day");
            // The tap is in the text view's own coordinates, and it reopens the panel with that
            // text's content.
            tap(text, 1, 1);
            EditText field = editor.findViewById(R.id.etText);
            assertEquals("Happy", field.getText().toString());
            field.setText("Joy");
            click(editor, R.id.btnDone);
            assertEquals("Joy", text.getText());
            // The edit changes only the tapped text.
            assertEquals("Day", newer.getText());
            assertEquals(gray, text.getTextColor());
            next(editor);
            // After Next, neither text draws its selection frame.
            assertFalse(framed(text) || framed(newer));
            tap(text, 1, 1);
            click(editor, R.id.btnRemove);
            assertEquals(-1, canvas(editor).indexOfChild(text));
            assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment));
        }
    }

    private static TextStickerView addText(AppCompatActivity editor, String text) {
        click(editor, R.id.lltext);
        ((EditText) editor.findViewById(R.id.etText)).setText(text);
        ((ViewGroup) editor.findViewById(R.id.llTextColors)).getChildAt(1).performClick();
        click(editor, R.id.btnDone);
        return (TextStickerView) last(canvas(editor));
    }

    /**
     * Whether the text draws its selection frame, the only rectangle it draws.
     */
    private static boolean framed(TextStickerView text) {
        // Robolectric's shadow canvas counts drawRect calls, so any rectangle at all counts as a
        // frame.
        Canvas canvas = new Canvas();
        text.draw(canvas);
        return shadowOf(canvas).getRectPaintHistoryCount() > 0;
    }

    @Test
    public void backClosesTheOpenPanelThenTheTextPanelThenTheScreen() throws Exception {
        for (Class<? extends AppCompatActivity> type : EDITORS) {
            AppCompatActivity editor = openWithPhoto(type);
            click(editor, R.id.lltext);
            // The sticker panel is opened on top of the text panel, so the Back presses that
            // follow close them in the reverse order.
            click(editor, R.id.llsticker);
            editor.onBackPressed();
            assertEquals(View.GONE, visible(editor, R.id.ll_bottomview));
            assertNotNull(editor.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment));
            editor.onBackPressed();
            // Idling lets the fragment removal run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment));
            assertFalse(editor.isFinishing());
            editor.onBackPressed();
            assertTrue(editor.isFinishing());
        }
    }
}
