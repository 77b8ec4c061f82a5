// Stand-in for FishBun (not served by Maven Central): collects the album options and opens the album.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import com.sangcomz.fishbun.ui.album.AlbumActivity;

public final class FishBunCreator {
    private final Activity activity;
    private int maxCount = 1;
    private int minCount = 1;
    private String limitReachedText;
    private String nothingSelectedText;

    FishBunCreator(Activity activity) {
        this.activity = activity;
    }

    public FishBunCreator setMaxCount(int count) {
        maxCount = count;
        return this;
    }

    public FishBunCreator setMinCount(int count) {
        minCount = count;
        return this;
    }

    public FishBunCreator textOnImagesSelectionLimitReached(String text) {
        limitReachedText = text;
        return this;
    }

    public FishBunCreator textOnNothingSelected(String text) {
        nothingSelectedText = text;
        return this;
    }

    /**
     * These setters ignore their arguments in this stub, through to setReachLimitAutomaticClose,
     * whereas FishBun uses them to lay out and style its own album screens.
     */
    public FishBunCreator setIsUseDetailView(boolean useDetailView) {
        return this;
    }

    public FishBunCreator setPickerSpanCount(int spanCount) {
        return this;
    }

    public FishBunCreator setAlbumSpanCount(int portraitSpanCount, int landscapeSpanCount) {
        return this;
    }

    public FishBunCreator setActionBarColor(int actionBarColor, int statusBarColor, boolean isStatusBarLight) {
        return this;
    }

    public FishBunCreator setActionBarTitleColor(int color) {
        return this;
    }

    public FishBunCreator setActionBarTitle(String title) {
        return this;
    }

    public FishBunCreator setAllViewTitle(String title) {
        return this;
    }

    public FishBunCreator setButtonInAlbumActivity(boolean isButton) {
        return this;
    }

    public FishBunCreator setCamera(boolean isCamera) {
        return this;
    }

    public FishBunCreator setReachLimitAutomaticClose(boolean isAutomaticClose) {
        return this;
    }

    public void startAlbum() {
        Intent intent = new Intent(activity, AlbumActivity.class)
                .putExtra(AlbumActivity.EXTRA_MAX_COUNT, maxCount)
                .putExtra(AlbumActivity.EXTRA_MIN_COUNT, minCount)
                .putExtra(AlbumActivity.EXTRA_LIMIT_REACHED_TEXT, limitReachedText)
                .putExtra(AlbumActivity.EXTRA_NOTHING_SELECTED_TEXT, nothingSelectedText);
        activity.startActivityForResult(intent, FishBun.FISHBUN_REQUEST_CODE);
    }
}
