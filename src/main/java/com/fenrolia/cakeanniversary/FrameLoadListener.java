/*
 * Completes a frame switch started by tapping a frame thumbnail. It works directly on
 * CakeDualEditActivity's package-visible fields once Glide has loaded the new frame image.
 */
package com.fenrolia.cakeanniversary;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Finishes a frame change started in FrameAdapter. It hides the spinner and shows both photos
 * again. While either slot is empty, it also shows the placeholders for the tapped frame's dir
 * code, in the empty slots alone. It reaches the activity and the frame list through the holder.
 */
class FrameLoadListener implements RequestListener<Drawable> {
    /**
     * The adapter and the adapter position are read from this holder when the load finishes, not
     * when the tap happens.
     */
    final CakeDualEditActivity.FrameAdapter.FrameViewHolder holder;

    FrameLoadListener(CakeDualEditActivity.FrameAdapter.FrameViewHolder holder){
        this.holder = holder;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        CakeDualEditActivity activity = holder.getAdapter().getActivity();
        // Brings back the spinner and both photo views that onFrameClick had hidden.
        activity.progressBar.setVisibility(View.GONE);
        activity.firstPhotoView.setVisibility(View.VISIBLE);
        activity.secondPhotoView.setVisibility(View.VISIBLE);

        // Example: dir "tc" with slot 1 loaded and slot 2 empty. The switch shows topView1 and
        // centerView2, then the slot-1 loop hides topView1 again, so only centerView2 remains.
        // With both slots loaded, neither the switch nor the loops run.
        String dir = holder.getAdapter().frames.get(holder.getAdapterPosition()).getDir();
        // Placeholders are only shown while a photo slot is still empty
        if (activity.firstNeedsLoad || activity.secondNeedsLoad) {
            // Same code table as in CakeDualEditActivity.onCreate, so keep both in step. An
            // unlisted code shows nothing, and a null dir throws NullPointerException.
            switch (dir) {
                case "c":
                    activity.centerView1.setVisibility(View.VISIBLE);
                    activity.centerView2.setVisibility(View.VISIBLE);
                    break;
                case "tt":
                    activity.topView1.setVisibility(View.VISIBLE);
                    activity.topView2.setVisibility(View.VISIBLE);
                    break;
                case "bb":
                    activity.bottomView1.setVisibility(View.VISIBLE);
                    activity.bottomView2.setVisibility(View.VISIBLE);
                    break;
                case "lr":
                    activity.leftView1.setVisibility(View.VISIBLE);
                    activity.leftView2.setVisibility(View.VISIBLE);
                    break;
                case "rl":
                    activity.rightView1.setVisibility(View.VISIBLE);
                    activity.rightView2.setVisibility(View.VISIBLE);
                    break;
                case "tc":
                    activity.topView1.setVisibility(View.VISIBLE);
                    activity.centerView2.setVisibility(View.VISIBLE);
                    break;
                case "ct":
                    activity.centerView1.setVisibility(View.VISIBLE);
                    activity.topView2.setVisibility(View.VISIBLE);
                    break;
                case "cb":
                    activity.centerView1.setVisibility(View.VISIBLE);
                    activity.bottomView2.setVisibility(View.VISIBLE);
                    break;
                case "bc":
                    activity.bottomView1.setVisibility(View.VISIBLE);
                    activity.centerView2.setVisibility(View.VISIBLE);
                    break;
                case "lc":
                    activity.leftView1.setVisibility(View.VISIBLE);
                    activity.centerView2.setVisibility(View.VISIBLE);
                    break;
                case "cl":
                    activity.centerView1.setVisibility(View.VISIBLE);
                    activity.rightView2.setVisibility(View.VISIBLE);
                    break;
                case "cr":
                    activity.centerView1.setVisibility(View.VISIBLE);
                    activity.leftView2.setVisibility(View.VISIBLE);
                    break;
                case "bt":
                    activity.bottomView1.setVisibility(View.VISIBLE);
                    activity.topView2.setVisibility(View.VISIBLE);
                    break;
                case "tb":
                    activity.topView1.setVisibility(View.VISIBLE);
                    activity.bottomView2.setVisibility(View.VISIBLE);
                    break;
            }
            // A slot that already holds its photo keeps it uncovered
            if (!activity.firstNeedsLoad) {
                for (View view : new View[]{activity.centerView1, activity.topView1, activity.bottomView1, activity.leftView1, activity.rightView1}) {
                    view.setVisibility(View.GONE);
                }
            }
            if (!activity.secondNeedsLoad) {
                for (View view : new View[]{activity.centerView2, activity.topView2, activity.bottomView2, activity.leftView2, activity.rightView2}) {
                    view.setVisibility(View.GONE);
                }
            }
        }
        // Returning false lets Glide set the new frame drawable into frameImage.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves Glide's own failure handling in place after the toast.
        Toast.makeText(holder.getAdapter().getActivity().getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
        return false;
    }
}
