/*
 * Common base for the app's screens, driving a fixed setup order in onCreate. The no-title feature
 * is requested before any content is set. initStatusBar then decides immersiveEnabled, and that
 * flag chooses between setting the layout directly or wrapping it under a strip as tall as the
 * status bar. ButterKnife binding follows the content so subclass fields exist when initData runs;
 * then the activity registers with EventBus and calls onRestored(false) on a background thread.
 * onDestroy undoes the binding, the EventBus registration and the entry in the application's
 * activity list.
 */
package com.quavidex.btsmartaudio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.device.DeviceController;
import com.quavidex.btsmartaudio.util.DisplayUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /*子类是否隐藏标题栏*/
    protected abstract boolean isTitleHidden();

    /*获取Activity视图ID*/
    protected abstract int getLayoutId();

    /*初始化数据*/
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Set to true in onDestroy, so subclasses can check it to skip work once the activity is gone.
     */
    protected boolean destroyed = false;
    /**
     * Computed by initStatusBar before the layout is set. When true and the title is shown,
     * onCreate wraps the layout with a status bar strip.
     */
    protected boolean immersiveEnabled;
    /**
     * Only wrapWithStatusBar creates it, so it stays null whenever the layout was set directly.
     */
    protected TextView statusBarView;
    protected DeviceController deviceController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a title, the activity also stays open when the user touches outside its window.
        if (isTitleHidden()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setFinishOnTouchOutside(false);
        }
        super.onCreate(savedInstanceState);

        // Must run before the content choice below, because it is what sets immersiveEnabled.
        initStatusBar();
        BTAudioAplication.getInstance().addActivity(this);
        deviceController = DeviceController.getInstance();
        // Example: isTitleHidden false with immersiveEnabled true gives the wrapped layout, while
        // any hidden-title screen sets its layout directly.
        if (isTitleHidden() || !immersiveEnabled)
            setContentView(getLayoutId());
        else
            wrapWithStatusBar();

        ButterKnife.bind(this);
        initData(savedInstanceState);

        // EventBus rejects registering the same subscriber twice, so the check guards against a
        // repeated register call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Here onRestored(false) runs off the main thread, while onRestoreInstanceState calls
        // onRestored(true) on the main thread. A restored activity therefore gets both calls, on
        // different threads.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                onRestored(false);
                return null;
            }
        }.execute("");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onRestored(true);
    }

    protected void onRestored(boolean bySystem) {

    }

    // Appearance

    @SuppressWarnings("deprecation")
    private void wrapWithStatusBar() {
        statusBarView = new TextView(this);
        // Inflating with a null root leaves the body without parent params, so explicit
        // LinearLayout params with weight 1 are set below to fill the height left under the strip.
        final View body = getLayoutInflater().inflate(getLayoutId(), null);
        final LinearLayout wrapper = new LinearLayout(this);
        wrapper.setOrientation(LinearLayout.VERTICAL);

        statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        // The strip is exactly as tall as the status bar, so the body starts just below the system
        // bar that the layout-fullscreen flag lets content sit under.
        statusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DisplayUtils.getStatusBarHeight()));
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1.0f));

        wrapper.addView(statusBarView);
        wrapper.addView(body);
        setContentView(wrapper);
    }

    /**
     * Sends the same dark-icon request through both reflection paths. Whichever path the device
     * lacks fails quietly and returns false.
     */
    protected void setDarkStatusBar(boolean dark) {
        setMiuiDarkIcon(getWindow(), dark);
        setMeizuDarkIcon(getWindow(), dark);
    }

    /*初始化状态栏*/
    public void initStatusBar() {
        immersiveEnabled = false;
        // On API 23 and later, the status bar is made transparent with content laid out beneath
        // it, and its icons are switched to the dark variant.
        if (isMarshmallowOrLater()) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            immersiveEnabled = true;

            setLightStatusBar(true);
            // getStatusBarType also writes dark=false through whichever vendor flag it finds. If
            // one exists, the translucent status flag is added on top.
            if (getStatusBarType(this) != -1 && isKitKatOrLater()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            // Below API 23, immersion is enabled only when a vendor flag is detected, meaning
            // getStatusBarType returned 1 or 2.
            if (getStatusBarType(this) != -1) {
                immersiveEnabled = true;
                if (isKitKatOrLater()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
    }

    /*判断当前手机类型*/
    public static int getStatusBarType(Activity activity) {
        // Returns 1 when the first reflection path succeeds and 2 when only the second does. It
        // returns -1 below KitKat or when neither path works. Each probe applies dark=false to the
        // window as a side effect.
        int result = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkIcon(activity.getWindow(), false)) {
                result = 1;
            } else if (setMeizuDarkIcon(activity.getWindow(), false)) {
                result = 2;
            }
        }
        return result;
    }

    public static boolean setMeizuDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are hidden members looked up by name. On builds without them,
                // getDeclaredField throws and the catch leaves result false.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Example: flags 0b0100 with bit 0b0001 become 0b0101 when dark, and stay 0b0100
                // when not, because only that one bit is set or cleared.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static boolean setMiuiDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            // setExtraFlags is looked up on the runtime window class, since it is not part of the
            // public Window API.
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class
                        .forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams
                        .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags",
                        int.class, int.class);
                // When dark, the flag is passed as both arguments; otherwise 0 is passed with the
                // same flag second. A missing class, field or method throws and keeps result
                // false.
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * A true argument sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which requests dark icons. Other
     * visibility bits are preserved because the current value is edited rather than replaced.
     */
    public void setLightStatusBar(boolean darkStatusBar) {
        if (isKitKatOrLater()) {
            final View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (darkStatusBar) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    public boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Unbinding nulls the bound view fields, as AddPlaylistActivity's binder does for etName,
        // so nothing may touch them after this point.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        BTAudioAplication.getInstance().removeActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts a true "destroy" flag into the outgoing bundle.
        outState.putBoolean("destroy", true);
    }

    /**
     * Delivered on the main thread for each posted EventBusMessage. Subclasses override it to
     * react; the base only logs the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMessage eventBusMessage) {
        // 子类可重写以处理收到的消息
        Log.e("BaseActivity", "getEventBus: " + eventBusMessage.toString());
    }
}
