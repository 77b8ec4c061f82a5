/*
 * Turns the list of My Creation items into ViewPager pages, one CreationsFragment per item, with
 * the item's title on its tab. The list is shared with the caller and read at each call.
 */
package com.fenrolia.cakeanniversary;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of My Creation: one CreationsFragment per folder, in the order of the items.
 */
public class FramePagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<MyCreationActivity.FrameItem> items;

    public FramePagerAdapter(FragmentManager fragmentManager, ArrayList<MyCreationActivity.FrameItem> items) {
        // Only the page on screen is resumed; the others stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when it has no fragment for that position yet.
        return CreationsFragment.newInstance(items.get(position).path);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }
}
