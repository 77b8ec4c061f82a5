package com.fenrolia.cakeanniversary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * What the tests share: a database folder on this machine that the database replacement reads
 * through the firebase_database_url property, real image files, and waiting for work that ends on
 * another thread (database reads, Glide loads).
 */
final class Fixtures {
    private Fixtures() {
    }

    /**
     * Points the database at a new folder and writes node.json there for each pair of arguments.
     */
    static File database(String... nodesAndJson) throws IOException {
        File folder = Files.createTempDirectory("db").toFile();
        for (int i = 0; i < nodesAndJson.length; i += 2) {
            Files.write(new File(folder, nodesAndJson[i] + ".json").toPath(),
                    nodesAndJson[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("firebase_database_url", folder.toURI().toString());
        return folder;
    }

    /**
     * A frame entry of the database, its picture and thumbnail being a real image file.
     */
    static String frame(File image, String dir) {
        String url = image.toURI().toString();
        return "{\"url\":\"" + url + "\",\"fthumburl\":\"" + url + "\",\"dir\":\"" + dir + "\"}";
    }

    static File image(int width, int height) throws IOException {
        File file = File.createTempFile("image", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Installs a gallery that can take EasyImage's pick request.
     */
    static void installGallery() {
        installActivityFor(new Intent(Intent.ACTION_PICK).setType("image/*"), "com.example.gallery", "Pick");
    }

    /**
     * Installs another app's activity that can take the intent.
     */
    static void installActivityFor(Intent intent, String packageName, String activityName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + "." + activityName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
