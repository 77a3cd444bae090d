/*
 * Binds the views of ConnectDeviceActivity through ButterKnife's Finder. bind looks up each
 * required view id in the source, casts it to the type of the target field and assigns it. It also
 * attaches debounced click listeners that forward to target.onClick for four ids. unbind sets the
 * nine view fields that bind filled back to null, so the activity's fields are usable only between
 * the two calls.
 */
package com.quavidex.btsmartaudio.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class ConnectDeviceActivity$$ViewBinder<T extends com.quavidex.btsmartaudio.activity.ConnectDeviceActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * The description string passed to findRequiredView and castView names the field or method,
     * and ButterKnife puts it in its error when an id is missing or a view has the wrong type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local view is reused for every lookup, so each listener is attached right after its
        // own lookup and before view is reassigned.
        View view;
        view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitle_bar'");
        target.mTitle_bar = finder.castView(view, R.id.title_bar, "field 'mTitle_bar'");
        view = finder.findRequiredView(source, R.id.img_base_left, "field 'mImg_left'");
        target.mImg_left = finder.castView(view, R.id.img_base_left, "field 'mImg_left'");
        view = finder.findRequiredView(source, R.id.img_base_right, "field 'mImg_right'");
        target.mImg_right = finder.castView(view, R.id.img_base_right, "field 'mImg_right'");
        view = finder.findRequiredView(source, R.id.tv_base_title, "field 'mTv_title'");
        target.mTv_title = finder.castView(view, R.id.tv_base_title, "field 'mTv_title'");
        view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecycleView'");
        target.mRecycleView = finder.castView(view, R.id.recyclerview, "field 'mRecycleView'");
        // btn_setting both fills a field and receives a click handler, so its description names
        // both.
        view = finder.findRequiredView(source, R.id.btn_setting, "field 'mBtn_setting' and method 'onClick'");
        target.mBtn_setting = finder.castView(view, R.id.btn_setting, "field 'mBtn_setting'");
        // DebouncingOnClickListener filters out repeated taps before calling doClick, so a quick
        // double tap reaches onClick once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View v
                    ) {
                        // Every listener calls the same onClick, which tells the sources apart by
                        // v.getId().
                        target.onClick(
                                v
                        );
                    }
                }

        );
        view = finder.findRequiredView(source, R.id.tv_none, "field 'mTv_none'");
        target.mTv_none = finder.castView(view, R.id.tv_none, "field 'mTv_none'");
        view = finder.findRequiredView(source, R.id.tv_content, "field 'mTv_content'");
        target.mTv_content = finder.castView(view, R.id.tv_content, "field 'mTv_content'");
        view = finder.findRequiredView(source, R.id.rl_connectdevicename, "field 'mRl_connectdevicename'");
        target.mRl_connectdevicename = finder.castView(view, R.id.rl_connectdevicename, "field 'mRl_connectdevicename'");
        // lay_base_left, lay_base_right and img_rename_setting only need a click handler, so
        // nothing is cast or stored for them.
        view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View v
                    ) {
                        target.onClick(
                                v
                        );
                    }
                }

        );
        view = finder.findRequiredView(source, R.id.lay_base_right, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View v
                    ) {
                        target.onClick(
                                v
                        );
                    }
                }

        );
        view = finder.findRequiredView(source, R.id.img_rename_setting, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View v
                    ) {
                        target.onClick(
                                v
                        );
                    }
                }

        );
    }

    /**
     * Only fields are cleared here, and the click listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.mTitle_bar = null;
        target.mImg_left = null;
        target.mImg_right = null;
        target.mTv_title = null;
        target.mRecycleView = null;
        target.mBtn_setting = null;
        target.mTv_none = null;
        target.mTv_content = null;
        target.mRl_connectdevicename = null;
    }
}
