/*
 * Hosts a WebView that loads the address from VoiceManager.getJumpUrl() and keeps the spinner and
 * the network-error panel in step with it. onCreateView inflates and binds the layout, then
 * setupWebView configures the settings, installs both clients and starts the first load if the
 * network is up. Each page start shows the spinner and arms a 15-second timeout message;
 * resetLoading stops the spinner and cancels that message, and it runs on finish, on error and on
 * timeout. The flags hasError and timedOut and the counter errorRetryCount are shared by the
 * clients and the handler, and they decide whether a finished page is shown or replaced by the
 * error panel.
 */
package com.quavidex.btsmartaudio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.ClickUtils;
import com.quavidex.btsmartaudio.util.DeviceUtils;
import com.demo.sisyphus.hellorobot.voice.VoiceManager;

/**
 * Shows a web page whose address comes from urlProvider.getJumpUrl(). While a page loads it
 * shows a spinning image. If loading takes longer than 15 s, or the page fails, it shows the
 * network-error panel instead.
 */
public class MyFragment extends Fragment {

    private static final String TAG = MyFragment.class.getSimpleName();
    /**
     * Static reference, set in onCreateView to the fragment whose view was created last.
     */
    private static MyFragment instance;
    @Bind(R.id.webview)
    WebView mWebView;
    @Bind(R.id.img_loading)
    ImageView mImg_loading;
    @Bind(R.id.rl_neterror)
    RelativeLayout mRl_neterror;
    @Bind(R.id.img_refresh)
    ImageView mImg_refresh;

    private View rootView;

    /**
     * Supplies the address for the first load and for every redirect back.
     */
    private VoiceManager urlProvider;
    /**
     * Set by the timeout handler and never cleared in this class, so after one timeout
     * onPageFinished no longer hides the panel or the spinner.
     */
    private boolean timedOut;
    /**
     * The what value of the delayed message that signals a load timeout.
     */
    private final int timeoutMessage = 101;
    private boolean started = true;
    private Animation loadingAnimation;
    /**
     * Counts redirects back to the jump URL over the fragment's life, since it is never reset. At
     * 4 the error panel replaces the redirect, and onPageFinished stops hiding the panel.
     */
    private int errorRetryCount = 0;
    private boolean playContainerHidden = true;
    /**
     * Limits the hiding script in onPageFinished to the first finished page.
     */
    private boolean needsHidePlayContainer = true;
    /**
     * Set by onReceivedError and never cleared here, so every later finished page shows the error
     * panel instead of the WebView.
     */
    private boolean hasError = false;
    // 第一次收到的标题不广播
    private boolean firstTitle = true;
    private Handler handler = new Handler();

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logMessage("onCreateView ");
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        // Must run before any bound field is used, because the click listener and setupWebView
        // both touch the views.
        ButterKnife.bind(this, rootView);
        instance = this;
        // Assigned before setupWebView, which calls getJumpUrl for the first load.
        urlProvider = VoiceManager.getInstance(getActivity());
        //重新加载
        mImg_refresh.setOnClickListener(new ClickUtils.DebounceClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                if (DeviceUtils.isNetworkConnected()) {
                    mRl_neterror.setVisibility(View.GONE);
                    getActivity().sendBroadcast(new Intent(AppConstants.ACTION_NETERROR_REPLACE_FRAGMENT));
                } else {
                    mRl_neterror.setVisibility(View.VISIBLE);
                    mImg_loading.setVisibility(View.GONE);
                }
            }
        });
        setupWebView();
        return rootView;
    }

    /**
     * Returns null after onDestroy.
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * setup web view
     */
    private void setupWebView() {
        // Final so the client callbacks below can switch image blocking on it at each page start
        // and finish.
        final WebSettings settings = mWebView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启用JavaScript
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);    // 允许无需用户手势播放媒体
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until onPageFinished, so text arrives first. onPageStarted
        // blocks them again for the next page.
        settings.setBlockNetworkImage(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "playContainerHidden: " + playContainerHidden);
                //先去播放容器并且只加载一次
                if (needsHidePlayContainer) {
                    // The injected script sets the page element with class play-container to
                    // display none. Later changes go through setPlayContainerHidden.
                    view.loadUrl("javascript:function setTop(){document.querySelector('.play-container').style.display=\"none\";" +
                            "}setTop();");
                    needsHidePlayContainer = false;
                }
                Log.e(TAG, "onPageFinished==" + url);
                settings.setBlockNetworkImage(false);
                if (!settings.getLoadsImagesAutomatically()) {
                    settings.setLoadsImagesAutomatically(true);
                }
                // Stops the spinner and cancels the pending timeout before choosing which view to
                // show.
                resetLoading();
                // An error from this load or any earlier one keeps the WebView hidden and shows
                // the panel.
                if (hasError) {
                    mWebView.setVisibility(View.GONE);
                    mRl_neterror.setVisibility(View.VISIBLE);
                } else {
                    // After a timeout, the panel shown by the handler stays up. Once four
                    // redirects have happened, the panel is not hidden either, so the one shown by
                    // shouldOverrideUrlLoading remains.
                    if (!timedOut) {
                        if (mRl_neterror != null && errorRetryCount < 4) {
                            mRl_neterror.setVisibility(View.INVISIBLE);
                        }
                        if (mImg_loading != null) {
                            mImg_loading.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG, "onPageStarted==" + url);

                // Re-blocks images for the new page, undoing the unblock from the previous
                // onPageFinished.
                settings.setBlockNetworkImage(true);

                // Arms the timeout only when none is pending, because showLoading checks
                // loadingAnimation.
                showLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error panel itself appears only once onPageFinished sees hasError.
                resetLoading();
                logMessage("onReceivedError=" + errorCode + ",,,failingUrl==" + failingUrl);
                hasError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request is only inspected on Lollipop and later. On older versions false is
                // returned and the WebView loads the URL itself.
                boolean override = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.e(TAG, "shouldOverrideUrlLoading WebResourceRequest==" + request.getUrl()
                            .toString());
                    // 如果不是图灵网页，重新加载图灵网页
                    if (!request.getUrl().toString().contains("tuling")) {
                        if (errorRetryCount < 4) {
                            String jumpUrl = urlProvider.getJumpUrl();
                            view.loadUrl(jumpUrl);
                            errorRetryCount++;
                        } else {
                            mRl_neterror.setVisibility(View.VISIBLE);
                            mWebView.setVisibility(View.GONE);
                        }
                        // True in both branches, so the WebView never loads the original URL.
                        override = true;
                    }
                }
                return override;
            }


            // Applies the same rule for the string form of the callback, sharing errorRetryCount
            // with the request form.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = false;
                Log.e(TAG, "shouldOverrideUrlLoading String==" + url);
                if (!url.contains("tuling")) {
                    if (errorRetryCount < 4) {
                        String jumpUrl = urlProvider.getJumpUrl();
                        view.loadUrl(jumpUrl);
                        errorRetryCount++;
                    } else {
                        mRl_neterror.setVisibility(View.VISIBLE);
                        mWebView.setVisibility(View.GONE);
                    }
                    override = true;
                }
                return override;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时按默认行为取消加载
                super.onReceivedSslError(view, handler, error);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e(TAG, "title=" + title);
                // The first title is never broadcast. Each later non-empty title is sent in an
                // ACTION_TURING_TITLE_NAME broadcast.
                if (!TextUtils.isEmpty(title) && !firstTitle) {
                    Intent intent = new Intent();
                    intent.setAction(AppConstants.ACTION_TURING_TITLE_NAME);
                    intent.putExtra(AppConstants.ACTION_TURING_TITLE_NAME_CONTENT, title);
                    getActivity().sendBroadcast(intent);
                }
                if (firstTitle)
                    firstTitle = false;
            }
        });
        // Without network no load starts, so no page callbacks run; the panel is shown directly
        // and the spinner hidden.
        if (DeviceUtils.isNetworkConnected()) {
            //先清除历史记录
            mWebView.clearHistory();
            //去请求最新的url地址
            String jumpUrl = urlProvider.getJumpUrl();
            mWebView.loadUrl(jumpUrl);
        } else {
            mRl_neterror.setVisibility(View.VISIBLE);
            mImg_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the delayed timeoutMessage from showLoading. If it arrives before resetLoading
     * removes it, the load counts as failed.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case timeoutMessage:
                    // The null checks matter because onDestroy sets mWebView to null.
                    if (mRl_neterror != null) {
                        mRl_neterror.setVisibility(View.VISIBLE);
                    }
                    if (mImg_loading != null) {
                        mImg_loading.setVisibility(View.GONE);
                    }
                    if (mWebView != null) {
                        mWebView.setVisibility(View.GONE);
                    }
                    resetLoading();
                    // From here on, onPageFinished leaves this error state visible.
                    timedOut = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A non-null loadingAnimation means a timeout is already pending, so a nested page start, such
     * as a redirect, neither re-arms the timeout nor restarts the spinner.
     */
    private void showLoading() {
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
            if (mImg_loading != null) {
                try {
                    mImg_loading.startAnimation(loadingAnimation);
                    mImg_loading.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
            // On KitKat and older, the spinner gets a hardware layer while it animates.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (mImg_loading != null)
                    mImg_loading.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            // After 15000 ms the handler shows the error panel unless resetLoading has removed
            // this message first.
            timeoutHandler.sendEmptyMessageDelayed(timeoutMessage, 15000);
        }
    }

    /**
     * Undoes showLoading. Clearing loadingAnimation lets the next showLoading arm a fresh timeout,
     * and removing the message drops any pending one.
     */
    public void resetLoading() {
        if (mImg_loading != null) {
            mImg_loading.clearAnimation();
            mImg_loading.setVisibility(View.GONE);
        }
        if (loadingAnimation != null) {
            loadingAnimation = null;
        }
        timeoutHandler.removeMessages(timeoutMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // The client is detached first, so the blank load below triggers none of its page
        // callbacks. The view is emptied, taken out of its parent, then destroyed.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        // Drops any queued timeout so handleMessage cannot run after destruction.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null;
        }
        if (mImg_loading != null) {
            try {
                mImg_loading.clearAnimation();
                mImg_loading.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void logMessage(String message) {
        Log.e(TAG, message);
    }

    /**
     * 设置是否隐藏网页中的播放容器
     */
    public void setPlayContainerHidden(boolean hidden) {
        this.playContainerHidden = hidden;
        // Uses mWebView without a null check, so this works only between onCreateView and
        // onDestroy. The script switches play-container between none and block on the current page
        // only.
        if (this.playContainerHidden == true) {
            mWebView.loadUrl("javascript:function setTop(){document.querySelector('.play-container').style.display=\"none\";}setTop();");
        } else {
            mWebView.loadUrl("javascript:function setTop(){document.querySelector('.play-container').style.display=\"block\";}setTop();");
        }
    }
}
