/*
 * Lists the jpg, jpeg and png files of one folder, newest first, in a two-column grid loaded
 * through Glide. The folder path comes in through the arguments bundle that newInstance sets up,
 * so the fragment survives being recreated. A text is shown when the list is empty.
 */
package com.fenrolia.cakeanniversary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenrolia.anniversarycakephotoframes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * One page of My Creation: the images saved in one folder, newest first, or a text when there
 * are none.
 */
public class CreationsFragment extends Fragment {
    private static final String ARG_PATH = "path";

    /**
     * The path is kept in the arguments rather than a field, so it is still there when the system
     * recreates the fragment.
     */
    public static CreationsFragment newInstance(String path) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        CreationsFragment fragment = new CreationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_creations, container, false);
        // requireArguments throws when the fragment was not made through newInstance.
        List<File> images = listImages(new File(requireArguments().getString(ARG_PATH)));
        RecyclerView list = view.findViewById(R.id.rvCreations);
        list.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        // The same spacing goes on every side of each cell, so gaps between cells are twice the
        // edge gap.
        list.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.three)));
        list.setAdapter(new CreationAdapter(images));
        // The empty text and the grid sit in the same layout; only the text's visibility changes.
        view.findViewById(R.id.txtEmpty).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * The image files of the folder, newest first; none when the folder is missing.
     */
    private static List<File> listImages(File folder) {
        // The name is lowercased before the whole-name match, so "Frame_1.JPG" is listed but
        // "a.jpeg.tmp" is not. listFiles returns null when the folder is missing or unreadable.
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png)"));
        // Copied into an ArrayList so the sort below works on a list that can be changed,
        // including the empty List.of case.
        List<File> images = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        // Larger lastModified values come first, so a file changed at time 2000 is listed before
        // one changed at 1000.
        images.sort(Comparator.comparingLong(File::lastModified).reversed());
        return images;
    }

    private class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.CreationHolder> {
        private final List<File> images;

        CreationAdapter(List<File> images) {
            this.images = images;
        }

        @Override
        public CreationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CreationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CreationHolder holder, int position) {
            // The item layout's progress bar is hidden, so no loading indicator shows while Glide
            // loads.
            holder.progressBar.setVisibility(View.GONE);
            // Glide is tied to the fragment, so its requests follow the fragment's lifecycle.
            Glide.with(CreationsFragment.this).load(images.get(position)).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class CreationHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;
            final ProgressBar progressBar;

            CreationHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.ivImage);
                progressBar = view.findViewById(R.id.progressbar);
            }
        }
    }
}
