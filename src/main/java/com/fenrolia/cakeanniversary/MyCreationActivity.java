/*
 * Shows the user's saved frames in a two-page ViewPager, with page 0 for dual and page 1 for
 * single. Each page is described by a FrameItem that pairs a title with a FrameRepository path.
 * Tab taps move the pager, and the page listener then recolours the tabs and swaps the indicator,
 * so the highlight follows both taps and swipes. The options menu handles the up arrow, rating and
 * sharing, and both up and back restart MainActivity in a cleared task.
 */
package com.fenrolia.cakeanniversary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.fenrolia.anniversarycakephotoframes.R;
import com.fenrolia.cakeanniversary.util.FrameRepository;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MyCreationActivity extends AppCompatActivity {
    private FramePagerAdapter adapter;
    TextView dualTab;
    TextView singleTab;
    View dualIndicator;
    View singleIndicator;
    ViewPager pager;
    /**
     * List order fixes the page indices: Dual is added first, and TabPageListener and the tab
     * handlers assume 0 is dual and 1 is single.
     */
    ArrayList<FrameItem> items = new ArrayList<>();

    /**
     * No call is made for the starting page, because the listener is added after setAdapter, so
     * the first highlight is not set by this class.
     */
    class TabPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        TabPageListener() {
        }

        // Highlights the tab and indicator of the page that became current
        @Override
        public void onPageSelected(int i) {
            // Any index other than 0 is treated as the single page.
            if (i == 0) {
                MyCreationActivity.this.dualTab.setTextColor(MyCreationActivity.this.getResources().getColor(R.color.colorPrimary));
                MyCreationActivity.this.singleTab.setTextColor(MyCreationActivity.this.getResources().getColor(R.color.windowBackground));
                MyCreationActivity.this.dualIndicator.setVisibility(View.VISIBLE);
                MyCreationActivity.this.singleIndicator.setVisibility(View.GONE);
                return;
            }
            MyCreationActivity.this.singleTab.setTextColor(MyCreationActivity.this.getResources().getColor(R.color.colorPrimary));
            MyCreationActivity.this.dualTab.setTextColor(MyCreationActivity.this.getResources().getColor(R.color.windowBackground));
            MyCreationActivity.this.singleIndicator.setVisibility(View.VISIBLE);
            MyCreationActivity.this.dualIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycreation);
        if (Build.VERSION.SDK_INT >= 24) {
            // Allows file:// URIs to be handed to other apps
            try {
                // A failure of this reflective call is only logged.
                StrictMode.class.getMethod("disableDeathOnFileUriExposure", new Class[0]).invoke(null, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My Creation");
        this.pager = (ViewPager) findViewById(R.id.pager);
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        this.dualTab = (TextView) findViewById(R.id.dualframe);
        this.singleTab = (TextView) findViewById(R.id.singleframe);
        this.dualIndicator = findViewById(R.id.viewDualframe);
        this.singleIndicator = findViewById(R.id.viewSingleframe);
        this.items.add(new FrameItem("Dual", FrameRepository.dualPath));
        this.items.add(new FrameItem("Single", FrameRepository.singlePath));
        this.adapter = new FramePagerAdapter(getSupportFragmentManager(), this.items);
        this.pager.setAdapter(this.adapter);
        // With a limit equal to the page count (2), both pages stay alive when switching, so
        // neither page is rebuilt.
        this.pager.setOffscreenPageLimit(this.items.size());
        this.pager.addOnPageChangeListener(new TabPageListener());
        // setCurrentItem triggers onPageSelected only when the page changes, so tapping the
        // current tab changes nothing.
        this.dualTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCreationActivity.this.showDualPage(v);
            }
        });
        this.singleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCreationActivity.this.showSinglePage(v);
            }
        });
    }

    private void showDualPage(View v) {
        this.pager.setCurrentItem(0);
    }

    private void showSinglePage(View v) {
        this.pager.setCurrentItem(1);
    }

    /**
     * 268468224 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK (0x10008000): the task is
     * cleared and MainActivity becomes its only activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(268468224);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rate_share_more, menu);
        return true;
    }

    /**
     * 16908332 is android.R.id.home, the toolbar's up arrow. Each handled case breaks out and
     * still reaches the super call, whose value is what this method returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent home;
        Uri uri;
        Intent goToMarket;
        switch (item.getItemId()) {
            case 16908332:
                try {
                    home = new Intent(this, MainActivity.class);
                    home.setFlags(268468224);
                    startActivity(home);
                    break;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
                    break;
                }
            case R.id.action_rate:
                uri = Uri.parse("market://details?id=" + getPackageName());
                goToMarket = new Intent("android.intent.action.VIEW", uri);
                try {
                    startActivity(goToMarket);
                    break;
                } catch (ActivityNotFoundException e2) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    break;
                }
            case R.id.action_share:
                try {
                    // Shares a plain-text message containing the app name and its store link
                    // through ACTION_SEND, started directly without a chooser.
                    home = new Intent();
                    home.setAction("android.intent.action.SEND");
                    home.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) + ", Please download and review it.==> https://play.google.com/store/apps/details?id=" + getPackageName());
                    home.setType("text/plain");
                    startActivity(home);
                    break;
                } catch (ActivityNotFoundException e3) {
                    Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
                    break;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Value holder passed to FramePagerAdapter: a tab title and a FrameRepository path for that
     * page.
     */
    public class FrameItem {
        String title;
        String path;

        FrameItem(String title, String path) {
            this.title = title;
            this.path = path;
        }
    }
}
