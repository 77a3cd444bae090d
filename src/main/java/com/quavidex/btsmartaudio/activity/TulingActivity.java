/*
 * Hosts a MyFragment in the tuling_content frame under a custom title bar, or shows a network
 * error layout when there is no connection. initData registers ActionReceiver and then builds the
 * content. Later broadcasts can rebuild the fragment, toggle the error layout, pass a reload flag
 * to the fragment or change the title. Back, whether from the key or the title's left area, first
 * steps back through the fragment's WebView history and closes the activity only when that history
 * is empty. The receiver is unregistered in onDestroy.
 */
package com.quavidex.btsmartaudio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.DeviceUtils;
import com.quavidex.btsmartaudio.util.DisplayUtils;
import com.quavidex.btsmartaudio.fragment.MyFragment;

public class TulingActivity extends BaseShowPlayerActivity {

    private static final String TAG = TulingActivity.class.getSimpleName();

    @Bind(R.id.img_base_left)
    ImageView mImg_base_left;
    @Bind(R.id.tv_base_title)
    TextView mTv_base_title;
    @Bind(R.id.tuling_content)
    FrameLayout mTuling_content;
    @Bind(R.id.rl_neterror)
    RelativeLayout mRl_neterror;
    @Bind(R.id.img_refresh)
    ImageView mImg_refresh;
    @Bind(R.id.in_title)
    View mTitleBar;
    /**
     * A new instance replaces this one on every showMyFragment call. It stays null until the first
     * call, which is why both back paths check it.
     */
    private MyFragment myFragment;
    private ActionReceiver actionReceiver;
    private FragmentManager fragmentManager;
    private boolean fragmentPending;
    private boolean reloadFragment = false;
    private Context context;

    @Override
    protected boolean hasNoTitle() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_tuling;
    }

    @Override
    protected boolean isPlayUiVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        context = this;
        registerActionReceiver();
        initContent();
    }


    private void initContent() {
        fragmentManager = getSupportFragmentManager();
        mImg_base_left.setImageResource(R.drawable.icon_back);
        mTv_base_title.setText(R.string.activity_tuling_title);
        // Starting offline leaves the content frame empty with the error layout shown. A refresh
        // tap or a bind-device broadcast builds the fragment later.
        if (DeviceUtils.isNetworkConnected()) {
            showMyFragment(fragmentManager);
        } else {
            mRl_neterror.setVisibility(View.VISIBLE);
        }
        // When statusBarSupported is set, the title bar is padded down by the status bar height so
        // its contents sit below the status bar.
        if (statusBarSupported) {
            mTitleBar.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
        }
    }

    public void showMyFragment(FragmentManager fragmentManager) {
        if (reloadFragment) {
            fragmentPending = true;
        }
        // Each call creates a fresh MyFragment and replaces whatever is in tuling_content, so the
        // old fragment and its state are dropped.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        myFragment = new MyFragment();
        // commitAllowingStateLoss lets this run from a broadcast after the state has been saved
        // without throwing. The change may then be lost if that state is restored.
        fragmentTransaction.replace(R.id.tuling_content, myFragment).commitAllowingStateLoss();
    }

    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_UPDATE_BIND_DEVICE);
        filter.addAction(AppConstants.ACTION_UPDATE_RELOAD);
        filter.addAction(AppConstants.ACTION_NETERROR_REPLACE_FRAGMENT);
        // This action is listed by its literal string rather than an AppConstants name, and
        // onReceive matches the same literal.
        filter.addAction("action.replacefragment");
        filter.addAction(AppConstants.ACTION_TURING_TITLE_NAME);
        registerReceiver(actionReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before initData has registered the receiver.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }

    @OnClick({R.id.lay_base_left, R.id.img_refresh})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_base_left:
                // Steps back in the WebView history while it has entries. Only then does it
                // finish, with translatexy_null as both the enter and exit animation.
                if (myFragment != null && myFragment.getWebView().canGoBack()) {
                    myFragment.getWebView().goBack();
                } else {
                    TulingActivity.this.finish();
                    overridePendingTransition(R.anim.translatexy_null, R.anim.translatexy_null);
                }
                break;
            case R.id.img_refresh:
                // The network is checked again at tap time. If still offline, the error layout
                // stays and the fragment is left as it is.
                if (DeviceUtils.isNetworkConnected()) {
                    mRl_neterror.setVisibility(View.GONE);
                    mTuling_content.setVisibility(View.VISIBLE);
                    showMyFragment(fragmentManager);
                } else {
                    mRl_neterror.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "action=" + action);
            // A bind-device update hides the error layout. It then either rebuilds the fragment
            // when online, or hides the content frame and shows the error layout again.
            if (action.equals(AppConstants.ACTION_UPDATE_BIND_DEVICE)) {
                mRl_neterror.setVisibility(View.GONE);
                if (DeviceUtils.isNetworkConnected()) {
                    if (mTuling_content.getVisibility() != View.VISIBLE) {
                        mTuling_content.setVisibility(View.VISIBLE);
                    }
                    showMyFragment(fragmentManager);
                } else {
                    mTuling_content.setVisibility(View.GONE);
                    mRl_neterror.setVisibility(View.VISIBLE);
                }
            } else if (action.equals(AppConstants.ACTION_NETERROR_REPLACE_FRAGMENT)) {
                showMyFragment(fragmentManager);
            } else if (action.equals("action.replacefragment")) { //替换为默认页
                showMyFragment(fragmentManager);
            } else if (action.equals(AppConstants.ACTION_UPDATE_RELOAD)) {
                // A missing "reload" extra counts as false. The value is handed to the fragment
                // only if one exists.
                boolean shouldReload = intent.getBooleanExtra("reload", false);
                if (myFragment != null) {
                    myFragment.setPlayContainerHidden(shouldReload);
                }
            } else if (action.equals(AppConstants.ACTION_TURING_TITLE_NAME)) {
                String title = intent.getStringExtra(AppConstants.ACTION_TURING_TITLE_NAME_CONTENT);
                // A title equal to the default source page string, or containing the net-error
                // string, falls back to this activity's own title. Any other title is shown as
                // sent.
                if (title.equals(getString(R.string.turingmusic_titlename_default_sourcepage)) || title.contains(getString(R.string.turingmusic_titlename_neterrors_sourcepage))) {
                    mTv_base_title.setText(R.string.activity_tuling_title);
                } else {
                    mTv_base_title.setText(title);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of back is consumed, returning true. Every other key returns false
        // without calling super, so the base class never handles keys here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (myFragment != null && myFragment.getWebView().canGoBack()) {
                myFragment.getWebView().goBack();
            } else {
                finish();
                overridePendingTransition(R.anim.translatexy_null, R.anim.translatexy_null);
            }
            return true;
        }

        return false;
    }

}
