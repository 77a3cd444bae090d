/*
 * Fills OpenSelectDialogActivity's status text and progress bar fields from the layout and clears
 * them in unbind; no click listeners are set.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.R;

public class OpenSelectDialogActivity$$ViewBinder<T extends OpenSelectDialogActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Fails if either id is missing or its view is not a TextView or ProgressBar respectively.
        target.mOpenCloseMusicType = finder.castView(finder.findRequiredView(source, R.id.open_close_music_type, "field 'mOpenCloseMusicType'"), R.id.open_close_music_type, "field 'mOpenCloseMusicType'");
        target.mProgressBar = finder.castView(finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar'"), R.id.progressBar1, "field 'mProgressBar'");
    }

    @Override
    public void unbind(T target) {
        target.mOpenCloseMusicType = null;
        target.mProgressBar = null;
    }
}
