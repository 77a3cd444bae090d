/*
 * Base for the home-screen pages. onCreateView wires up the host activities, the shared
 * DeviceController, the subclass layout and its ButterKnife bindings, calls initViews, registers
 * with the default EventBus and then reports the page visible. Hidden-state changes and
 * user-visible hints both lead to onVisibilityChanged, which subclasses override to react when
 * shown or hidden. onDestroy undoes the binding and the EventBus registration.
 */
package com.quavidex.btsmartaudio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.activity.BaseActivity;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.base.DeviceEntity;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.device.DeviceController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:BaseHomeFragment
 */
public abstract class BaseHomeFragment extends Fragment implements View.OnClickListener {
    protected View rootView;
    /**
     * Static, so all home fragments share it, and any one fragment's onDestroy clears it.
     */
    private static DeviceEntity currentDevice;
    protected boolean isDestroyed;

    protected DeviceController deviceController;
    private BaseActivity activity;

    protected MainActivity mainActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires a BaseActivity host; setupActivity uses this field right after.
        activity = (BaseActivity) getActivity();
        mainActivity = MainActivity.getInstance();
        setupActivity();
        deviceController = DeviceController.getInstance();
        rootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, rootView);
        // initViews runs after binding, so subclasses can use their bound views in it.
        initViews(savedInstanceState);

        // Register this fragment from the eventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Gives each subclass a visible notification when its view is first created.
        onVisibilityChanged(true);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setupActivity() {
        activity.initStatusBar();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment reports false, a shown one true.
        onVisibilityChanged(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before onCreateView, while deviceController and views are
        // still null: then onCreateView reports the page visible itself.
        if (rootView != null)
            onVisibilityChanged(isVisibleToUser);
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        // A fragment registered in onCreateView is unregistered here.
        EventBus.getDefault().unregister(this);
        currentDevice = null;
        isDestroyed = true;
    }

    protected abstract void initViews(Bundle savedInstanceState);

    public abstract int getLayoutId();

    /**
     * Receives each EventBusMessage on the main thread and only logs it; EventBus needs at least
     * one subscriber method before register will accept the class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMessage eventBusMessage) {

        Log.e("BaseHomeFragment", "getEventBus: "+eventBusMessage.toString() );
    }
}
