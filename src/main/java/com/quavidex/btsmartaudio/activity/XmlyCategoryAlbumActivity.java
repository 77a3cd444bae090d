/*
 * Shows the albums of one category as swipeable pages, one per tag name passed in the starting
 * intent, with a tab strip above them and a grid of all tags that can replace the pager. initData
 * registers a play-status receiver, reads the id, name and list extras, measures the screen width
 * and then calls initViews, which wires up the pager, tabs and tag grid. currentPage is shared by
 * the pager listener, the grid's item clicks and the layout_more handler, so the expanded grid
 * highlights the page that was showing. Each page is a CloudAlbumFragment that gets the tag name
 * and the category id.
 */
package com.quavidex.btsmartaudio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.adapter.TagGridAdapter;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.DisplayUtils;
import com.quavidex.btsmartaudio.fragment.CloudAlbumFragment;
import com.quavidex.btsmartaudio.widget.GridScrollView;
import com.quavidex.btsmartaudio.widget.ViewPagerTabs;

import java.util.ArrayList;

/**
 * Also acts as the pager's page-change listener and forwards every event to pagerTabs, so the tabs
 * follow swipes.
 */
public class XmlyCategoryAlbumActivity extends BaseShowPlayerActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = XmlyCategoryAlbumActivity.class.getSimpleName();
    private Context mContext;
    private AnimationDrawable animation;
    private boolean playing;

    @Bind(R.id.in_title)
    View mTitleBar;
    @Bind(R.id.img_base_left)
    ImageView mImg_base_left;
    @Bind(R.id.tv_base_title)
    TextView mTv_base_title;

    /**
     * Category id from the "id" extra, or 0 if it is absent. Every page fragment receives the same
     * value.
     */
    private int categoryId;
    private String tagName;
    /**
     * Tag names from the "list" extra. Index i is page i, tab title i and grid cell i. initData
     * and the adapter call size() on it directly, so the intent must supply it.
     */
    private ArrayList<String> tagList;

    RelativeLayout columnLayout;
    private ImageView moreImage;
    private ViewPager contentPager;
    private ViewPagerTabs pagerTabs;
    private ViewPagerAdapter pagerAdapter;

    private LinearLayout subtitleLayout;

    private RelativeLayout tagLayout;
    private ScrollView tagDetailScroll;
    private GridScrollView tagGrid;
    private TagGridAdapter tagAdapter;

    private PlayStatusReceiver receiver;

    /**
     * Index of the page being shown. onPageSelected, grid clicks and setCurrentPage update it, and
     * layout_more uses it to preselect the grid cell.
     */
    private int currentPage = 0;
    /**
     * Display width in pixels. initData sets it before initViews computes the tab width from it.
     */
    private int screenWidth = 0;

    @Override
    protected boolean hasNoTitle() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_cloud_album;
    }

    @Override
    protected boolean isPlayUiVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = XmlyCategoryAlbumActivity.this;
        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's lifetime.
        receiver = new PlayStatusReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, iFilter);

        Intent intent = getIntent();
        // Falls back to 0 when the starting intent has no "id" extra.
        categoryId = intent.getIntExtra("id", 0);
        tagName = intent.getStringExtra("name");
        tagList = intent.getStringArrayListExtra("list");
        logDebug("onCreate: mTagName:" + tagName + "  mTagList size:" + tagList.size());
        // Must be set before initViews, which sizes the tabs from it.
        screenWidth = getScreenWidth(XmlyCategoryAlbumActivity.this);
        logDebug("onCreate: mScreenWidth:" + screenWidth);
        initViews();
    }

    @OnClick({R.id.lay_base_left, R.id.lay_base_right, R.id.layout_more, R.id.layout_fold})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_base_left:
                finish();
                overridePendingTransition(R.anim.translatexy_null, R.anim.translatexy_null);
                break;
            // Hides the subtitle row and the pager and shows the tag grid in their place, with the
            // cell for the current page highlighted.
            case R.id.layout_more:
                subtitleLayout.setVisibility(View.GONE);
                contentPager.setVisibility(View.GONE);
                tagLayout.setVisibility(View.VISIBLE);
                tagDetailScroll.setVisibility(View.VISIBLE);
                tagAdapter.setSelectedPosition(currentPage);
                tagAdapter.notifyDataSetChanged();
                break;
            // Reverses layout_more and returns to the pager without changing the page.
            case R.id.layout_fold:
                subtitleLayout.setVisibility(View.VISIBLE);
                contentPager.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.GONE);
                tagDetailScroll.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A tap on a grid cell jumps the pager to the same index without animation and then folds the
     * grid away, as layout_fold does.
     */
    private void initTagGrid() {
        mImg_base_left.setImageResource(R.drawable.icon_back);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                logDebug("mGridViewTag onItemClick  position:" + position + "  id:" + id);
                // Grid positions and pager indexes match because the grid adapter and the pager
                // adapter are both built from tagList.
                currentPage = position;
                setCurrentPage(currentPage);
                subtitleLayout.setVisibility(View.VISIBLE);
                contentPager.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.GONE);
                tagDetailScroll.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Expects screenWidth, tagName and tagList to be set already, as initData does before calling
     * it.
     */
    private void initViews() {
        if (statusBarSupported) {
            mTitleBar.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
        }
        mTv_base_title.setText(tagName);
        subtitleLayout = (LinearLayout) findViewById(R.id.layout_subtitle);
        tagLayout = (RelativeLayout) findViewById(R.id.layout_tag);
        tagDetailScroll = (ScrollView) findViewById(R.id.layout_tag_detail);
        tagGrid = (GridScrollView) findViewById(R.id.gview_tag);
        columnLayout = (RelativeLayout) findViewById(R.id.layout_column);
        moreImage = (ImageView) findViewById(R.id.img_more);
        contentPager = (ViewPager) findViewById(R.id.viewpager_content);
        pagerAdapter = new ViewPagerAdapter(this.getSupportFragmentManager());
        contentPager.setAdapter(pagerAdapter);
        pagerTabs = (ViewPagerTabs) findViewById(R.id.PagerTab_tag);
        // Each tab gets one third of the width left after 70 dp, with integer division. For
        // example, on a 1080 px screen at density 3, dpToPx gives 210 px and (1080 - 210) / 3 =
        // 290 px per tab.
        pagerTabs.setPagerWidth((screenWidth - dpToPx(mContext, 70.0F)) / 3);

        // The pager reports to this activity, which passes each event on to pagerTabs in the three
        // callbacks below.
        contentPager.setOnPageChangeListener(this);
        pagerTabs.setViewPager(contentPager);
        // currentPage is 0 here, so the pager opens on the first tag's page.
        setCurrentPage(currentPage);
        subtitleLayout.setVisibility(View.VISIBLE);
        contentPager.setVisibility(View.VISIBLE);
        tagLayout.setVisibility(View.GONE);
        tagDetailScroll.setVisibility(View.GONE);

        // The grid uses the same tagList object as the pager, so both show the same tags in the
        // same order.
        tagAdapter = new TagGridAdapter(XmlyCategoryAlbumActivity.this, tagList);
        tagGrid.setAdapter(tagAdapter);
        initTagGrid();
    }

    /**
     * Supplies one CloudAlbumFragment per entry in tagList. It overrides instantiateItem so that
     * fragments are found again by a name built from the container id and the tag name.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the page position itself.
            return position;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Returns null for positions at or beyond tagList.size(). getCount returns exactly
            // that size, so the pager only asks for positions inside it.
            if (position < tagList.size()) {
                Bundle bundle = new Bundle();
                bundle.putString("name", tagList.get(position));
                bundle.putInt("id", categoryId);
                fragment = new CloudAlbumFragment();
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        /**
         * Looks up an existing fragment under the name "containerId:tagName" and reattaches it, or
         * else adds the fragment from getItem under that name. For example, a container with id 7
         * and the tag "Jazz" use the name "7:Jazz". Two equal tag names give the same name, so the
         * second page gets the first page's fragment.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // Fragments are tagged by container id and tag name so they can be reattached
            String name = container.getId() + ":" + tagList.get(position);
            fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (fragment != null) {
                ft.attach(fragment);
            } else {
                fragment = getItem(position);
                ft.add(container.getId(), fragment, name);
            }
            // Each call commits its own transaction at once. commitAllowingStateLoss does not
            // throw if the activity's state has already been saved.
            ft.commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public int getCount() {
            // One page per tag name. An empty list gives a pager with no pages.
            return tagList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are the tag names.
            return tagList.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pagerTabs.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        pagerTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int currentIndex) {
        pagerTabs.onPageSelected(currentIndex);
        // Keeps currentPage in step with swipes, so the next layout_more highlights the right grid
        // cell.
        currentPage = currentIndex;
    }

    /**
     * Jumps without animation. An index of -1 shows page 0, but currentPage still stores -1 and
     * passes it on to the grid's setSelectedPosition.
     */
    private void setCurrentPage(final int index) {
        if (index == -1) {
            contentPager.setCurrentItem(0, false);
        } else {
            contentPager.setCurrentItem(index, false);
        }
        currentPage = index;
    }

    /**
     * Returns the width in pixels of the window manager's default display.
     */
    public static final int getScreenWidth(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 70 dp at
        // density 2.75 gives 192.5 + 0.5 = 193.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Saves the play flag from each status broadcast, defaulting to false. It starts or stops the
     * frame animation only when one has been set.
     */
    class PlayStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                playing = intent.getBooleanExtra(AppConstants.KEY_PLAY_STATUS, false);
                if (animation != null) {
                    if (playing) {
                        animation.start();
                    } else {
                        animation.stop();
                    }
                }
            }
        }
    }

    /**
     * Writes at error level, so these messages show even when debug logging is filtered out.
     */
    private void logDebug(String message) {
        Log.e(TAG, message);
    }

    /**
     * The back key closes the screen with the same transition as the title-bar back button. Other
     * keys return false without calling super, so the Activity's default key handling does not run
     * for them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            overridePendingTransition(R.anim.translatexy_null, R.anim.translatexy_null);
            eventHandled = true;
        } else {
            eventHandled = false;
        }
        return eventHandled;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy(), matching the registration in initData.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
