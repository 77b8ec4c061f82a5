/*
 * Takes the finished frame from the application's bitmap cache under "FrameFinal" and shows it.
 * Save writes it as a JPEG into the dual or single creations folder, chosen from the editor kind.
 * Share reuses the last saved file, or saves first, and sends it through a chooser.
 */
package com.fenrolia.cakeanniversary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenrolia.anniversarycakephotoframes.R;
import com.fenrolia.cakeanniversary.util.FrameRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The end of every editor: shows the composed frame ("FrameFinal"), saves it into the creations
 * folder of its kind, and shares it.
 */
public class EditFrameActivity extends AppCompatActivity {
    private Bitmap frame;
    /**
     * Set only after a successful write; share checks it to decide whether to save first.
     */
    private File savedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_frame);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Save & Share");
        // Null when no editor stored the frame under this key or the cache has evicted it.
        frame = AnniCakeApplication.getInstance().getBitmap("FrameFinal");
        if (frame == null) {
            Toast.makeText(this, R.string.no_frame, Toast.LENGTH_SHORT).show();
        } else {
            ((ImageView) findViewById(R.id.ivFinalFrame)).setImageBitmap(frame);
        }
        findViewById(R.id.btnSave).setOnClickListener(v -> save());
        findViewById(R.id.btnShare).setOnClickListener(v -> share());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The older editors name the kind in the "Category" extra; the newer ones leave it in
     * CakeDualEditActivity.themeName.
     */
    private String creationsFolder() {
        // equalsIgnoreCase below returns false for a null kind, so a kind missing here and in
        // themeName gives the single folder.
        String kind = getIntent().getStringExtra("Category");
        if (kind == null) {
            kind = CakeDualEditActivity.themeName;
        }
        // "Dual" and "DUAL" also select the dual folder; any other kind selects the single folder.
        return "dual".equalsIgnoreCase(kind) ? FrameRepository.dualPath : FrameRepository.singlePath;
    }

    private void save() {
        if (frame == null) {
            Toast.makeText(this, R.string.no_frame, Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = new File(creationsFolder());
        // The result is not checked; when the folder cannot be made, opening the stream throws an
        // IOException and the failure text is shown.
        folder.mkdirs();
        File file = new File(folder, "Frame_" + System.currentTimeMillis() + ".jpg");
        // A taken name gets a counter suffix, such as "Frame_123_1.jpg", and the counter grows
        // until a free name is found.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, "Frame_" + System.currentTimeMillis() + "_" + i + ".jpg");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting.
            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
            savedFile = file;
            Toast.makeText(this, getString(R.string.frame_saved, file.getPath()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.frame_not_saved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the saved file, saving it first when it has not been saved yet.
     */
    private void share() {
        if (savedFile == null) {
            save();
        }
        // Checked again because save may have failed and left savedFile null.
        if (savedFile != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedFile));
            startActivity(Intent.createChooser(share, getString(R.string.share_frame)));
        }
    }
}
