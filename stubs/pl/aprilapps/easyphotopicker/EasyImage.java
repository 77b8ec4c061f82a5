// Stand-in for EasyImage (not served by Maven Central): picks one image from the gallery and copies it to the cache.
package pl.aprilapps.easyphotopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class EasyImage {
    public static final int REQ_PICK_PICTURE_FROM_GALLERY = 34962;

    private static int lastType;

    private EasyImage() {
    }

    public enum ImageSource {
        GALLERY, CAMERA_IMAGE
    }

    public interface Callbacks {
        void onImagePickerError(Throwable error, MediaSource source);

        void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

        void onCanceled(MediaSource source);
    }

    public static boolean hasPhotoPermission(Context context) {
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean openGallery(Activity activity, int type) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .setType("image/*");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        lastType = type;
        activity.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
        return true;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
            DefaultCallback callbacks) {
        int type = lastType;
        handleActivityResult(requestCode, resultCode, data, activity, new Callbacks() {
            @Override
            public void onImagePickerError(Throwable error, MediaSource source) {
                // only IOException and RuntimeException are reported
                callbacks.onImagePickerError((Exception) error, ImageSource.GALLERY, type);
            }

            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                List<File> files = new ArrayList<>();
                for (MediaFile file : imageFiles) {
                    files.add(file.getFile());
                }
                callbacks.onImagesPicked(files, ImageSource.GALLERY, type);
            }

            @Override
            public void onCanceled(MediaSource source) {
                callbacks.onCanceled(ImageSource.GALLERY, type);
            }
        });
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
            Callbacks callbacks) {
        if (requestCode != REQ_PICK_PICTURE_FROM_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(MediaSource.GALLERY);
            return;
        }
        List<File> files;
        try {
            files = copyToCache(activity, data);
        } catch (IOException | RuntimeException e) {
            callbacks.onImagePickerError(e, MediaSource.GALLERY);
            return;
        }
        MediaFile[] mediaFiles = files.isEmpty() ? new MediaFile[0] : new MediaFile[]{new MediaFile(files.get(0))};
        callbacks.onMediaFilesPicked(mediaFiles, MediaSource.GALLERY);
    }

    /**
     * Always null in this stub, whereas EasyImage returns the file of a camera photo that was
     * taken but then canceled.
     */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        return null;
    }

    /**
     * The picked image copied into the cache; none when the answer names no image.
     */
    private static List<File> copyToCache(Activity activity, Intent data) throws IOException {
        // Only the single Uri from getData is read and any ClipData is ignored, so unlike
        // EasyImage with multiple picking allowed, this stub delivers at most one file.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return List.of();
        }
        File dir = new File(activity.getCacheDir(), "EasyImage");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String extension = null;
        String mimeType = activity.getContentResolver().getType(uri);
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        String suffix = extension == null || extension.isEmpty() ? ".jpg" : "." + extension;
        File file = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", suffix, dir);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + uri);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            throw e;
        }
        return List.of(file);
    }
}
