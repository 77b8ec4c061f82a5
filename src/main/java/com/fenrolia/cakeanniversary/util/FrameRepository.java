package com.fenrolia.cakeanniversary.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Where the frames and the creations live: the database nodes of the frame lists, the sticker
 * drawables that ship with the app, and the folders that saved creations go to.
 */
public class FrameRepository {
    public static final String DUAL_FRAMES_PATH = "DualFrames";
    public static final String SINGLE_FRAMES_PATH = "SingleFrames";
    /**
     * The frames that the editors offer in their frame strip.
     */
    public static final String framesPath = "Frames";

    private static final File creationsFolder = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "Anniversary Cake Photo Frames");
    public static final String dualPath = new File(creationsFolder, "Dual").getPath();
    public static final String singlePath = new File(creationsFolder, "Single").getPath();

    /**
     * Drawables named sticker1 to sticker6 ship in res/drawable.
     */
    private static final int STICKER_COUNT = 6;

    public static ArrayList<String> getStickerNames() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 1; i <= STICKER_COUNT; i++) {
            names.add("sticker" + i);
        }
        return names;
    }

    /**
     * Scales the bitmap to the largest size that fits inside width x height while keeping its
     * aspect ratio. For example, 1000x500 in a 500x500 box gives 500x250.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
