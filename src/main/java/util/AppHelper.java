package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenrolia.cakeanniversary.util.FrameRepository;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * The photo picker of the newer screens: it opens the device gallery through EasyImage and hands
 * the picked photo back as a file. Its callers also read FrameRepository's paths and sticker names
 * through it.
 */
public class AppHelper extends FrameRepository {
    private final Context context;

    private AppHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppHelper getInstance(Context context) {
        return new AppHelper(context);
    }

    public boolean hasStoragePermission() {
        return EasyImage.hasPhotoPermission(context);
    }

    /**
     * Opens the gallery, whose answer comes back with request code 34962. Returns false, opening
     * nothing, when no gallery can take the request; the caller then opens the FishBun album.
     */
    public boolean tryPickImage(Activity activity) {
        return EasyImage.openGallery(activity, 0);
    }

    /**
     * Hands a gallery answer (request code 34962) to the callbacks as a file copied into the
     * cache; other request codes are left alone.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                     EasyImage.Callbacks callbacks) {
        EasyImage.handleActivityResult(requestCode, resultCode, data, activity, callbacks);
    }
}
