package utils;

import android.content.Context;

import com.fenrolia.cakeanniversary.util.FrameRepository;

import util.AppHelper;

/**
 * The name under which CakeSingleEditActivity reaches the photo picker and FrameRepository.
 */
public class AppUtils extends FrameRepository {

    public static AppHelper getImagePicker(Context context) {
        return AppHelper.getInstance(context);
    }
}
