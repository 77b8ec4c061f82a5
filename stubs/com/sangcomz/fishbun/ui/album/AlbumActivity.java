// Stand-in for FishBun (not served by Maven Central): its album opens the device's image picker.
package com.sangcomz.fishbun.ui.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sangcomz.fishbun.FishBun;

import java.util.ArrayList;

/**
 * Unlike FishBun's album, which shows its own grid of the device's photos, this stub hands the
 * choice to the system picker and cuts a larger selection down to the maximum afterwards.
 */
public class AlbumActivity extends Activity {
    public static final String EXTRA_MAX_COUNT = "fishbun_max_count";
    public static final String EXTRA_MIN_COUNT = "fishbun_min_count";
    public static final String EXTRA_LIMIT_REACHED_TEXT = "fishbun_limit_reached_text";
    public static final String EXTRA_NOTHING_SELECTED_TEXT = "fishbun_nothing_selected_text";

    private static final int REQUEST_PICK = 2701;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            if (maxCount() > 1) {
                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        int minCount = getIntent().getIntExtra(EXTRA_MIN_COUNT, 1);
        if (uris.isEmpty() || uris.size() < minCount) {
            toast(EXTRA_NOTHING_SELECTED_TEXT);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int maxCount = maxCount();
        if (uris.size() > maxCount) {
            toast(EXTRA_LIMIT_REACHED_TEXT);
            uris = new ArrayList<>(uris.subList(0, maxCount));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FishBun.INTENT_PATH, uris));
        finish();
    }

    private int maxCount() {
        return Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
    }

    private void toast(String extraName) {
        String text = getIntent().getStringExtra(extraName);
        if (text != null) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }
}
