/*
 * Controls a light through a colour wheel, eight preset swatches, a brightness seek bar and an
 * on/off check box, and sends each change through deviceController. colorHex holds the colour last
 * sent or restored, and every brightness send from the seek bar reuses it; colorIndex marks which
 * swatch in colorViews is highlighted. lightOn gates most sends: the check box listener sends
 * black or restores the stored colour, and only then updates lightOn. When the page becomes
 * visible with the light on, the stored colour is sent again 150 ms later.
 */
package com.quavidex.btsmartaudio.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.ui.ColorPickerView;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.quavidex.btsmartaudio.util.ConvertUtils;

/**
 * 灯光;
 */

public class LightFragment extends BaseHomeFragment implements CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.colorPickerDisk)
    ColorPickerView colorDisk;

    @Bind(R.id.tv_white)
    RelativeLayout mWhite;
    @Bind(R.id.tv_yellow)
    RelativeLayout mYellow;
    @Bind(R.id.tv_red)
    RelativeLayout mRed;
    @Bind(R.id.tv_blue)
    RelativeLayout mBlue;
    @Bind(R.id.tv_green)
    RelativeLayout mGreen;
    @Bind(R.id.tv_cyan)
    RelativeLayout mCyan;
    @Bind(R.id.tv_purple)
    RelativeLayout mPurple;
    @Bind(R.id.tv_orange)
    RelativeLayout mOrange;

    @Bind(R.id.cb_light_on)
    CheckBox cbLightOn;
    @Bind(R.id.seekBar_light)
    SeekBar mSeekBarLight;
    @Bind(R.id.tv_base_title)
    TextView tvTitle;

    /**
     * Empty until initViews fills it; its order sets the swatch indexes 0 to 7 that onClick passes
     * to highlightLayout, so the two must stay in step.
     */
    RelativeLayout[] colorViews = {};
    private boolean lightOn = true;

    private int skippedColorChanges = 0;
    private String redDecColorHexColor = "FF";
    private String greenDecColorHexColor = "FF";
    private String blueDecColorHexColor = "FF";
    private String colorHex = "FFFFFF";
    private String light = "255";
    private String colorWheelStr = "206.0";

    /**
     * A value of -1 means no swatch is highlighted; any other value indexes colorViews.
     */
    private int colorIndex = -1;
    private boolean isTouch;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        colorViews = new RelativeLayout[]{mWhite, mYellow, mRed, mBlue, mGreen, mCyan, mPurple, mOrange};
        // initLightSwitch registers the check box listener before calling setChecked, so if the
        // box was unchecked that call fires onCheckedChanged, and restoreColor sends the stored
        // colour at once.
        initLightSwitch();
        initState();
        // Full brightness is set after initLightSwitch, so a colour sent during that call uses the
        // seek bar's earlier progress.
        mSeekBarLight.setProgress(100);
        mSeekBarLight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting the drag, so a horizontal move stays with the
                // seek bar; returning false still lets the SeekBar handle the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        mSeekBarLight.setOnSeekBarChangeListener(seekBarListener);
    }

    private void initLightSwitch() {

        tvTitle.setText(R.string.slide_title_light);
        cbLightOn.setOnCheckedChangeListener(this);
        cbLightOn.setChecked(lightOn);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            if (lightOn) {
                cbLightOn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restoreColor();
                    }
                }, 150);
            }
        }
    }

    private void sendColor(String hex, float x, float y) {
        // Storing the colour here lets later brightness changes send it again.
        colorHex = hex;
        // x and y give the wheel point; the current seek bar progress is sent as the brightness.
        deviceController.setLightAtPoint(x, y, hex, mSeekBarLight.getProgress());
    }

    @OnClick({R.id.lay_base_left, R.id.tv_white, R.id.tv_yellow, R.id.tv_red, R.id.tv_blue, R.id.tv_green, R.id.tv_cyan, R.id.tv_purple, R.id.tv_orange})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // After toggling the menu, a header click with the light on still reaches the switch
        // below, which clears every highlight, while colorIndex keeps its old value.
        if (R.id.lay_base_left == view.getId()) {
            mainActivity.toggleMenu();
        }
        // With the light off, swatch clicks do nothing.
        if (lightOn) {
            clearAllHighlights();
            switch (view.getId()) {
                case R.id.tv_white:
                    // Each swatch sends a fixed hex colour with a wheel point given in dp and
                    // converted to pixels, highlights its layout at its colorViews index, then
                    // reloads the wheel point from AppPrefs.
                    sendColor("FFFFFF", ConvertUtils.dpToPx(103.0F), ConvertUtils.dpToPx(103.0F));
                    highlightLayout(mWhite, 0);
                    initColorPicker();
                    break;
                case R.id.tv_yellow:
                    sendColor("FFFF00", ConvertUtils.dpToPx(150.0F), ConvertUtils.dpToPx(40.0F));
                    highlightLayout(mYellow, 1);
                    initColorPicker();

                    break;
                case R.id.tv_red:
                    highlightLayout(mRed, 2);
                    sendColor("FE0100", ConvertUtils.dpToPx(180.0F), ConvertUtils.dpToPx(106.0F));
                    initColorPicker();
                    break;
                case R.id.tv_blue:
                    highlightLayout(mBlue, 3);
                    sendColor("0001FE", ConvertUtils.dpToPx(72.0F), ConvertUtils.dpToPx(180.0F));
                    initColorPicker();
                    break;
                case R.id.tv_green:
                    highlightLayout(mGreen, 4);
                    sendColor("00FF01", ConvertUtils.dpToPx(58.0F), ConvertUtils.dpToPx(35.0F));
                    initColorPicker();
                    break;
                case R.id.tv_cyan:
                    highlightLayout(mCyan, 5);
                    sendColor("00FFFF", ConvertUtils.dpToPx(23.0F), ConvertUtils.dpToPx(114.0F));
                    initColorPicker();
                    break;
                case R.id.tv_purple:
                    highlightLayout(mPurple, 6);
                    sendColor("FF01FD", ConvertUtils.dpToPx(150.0F), ConvertUtils.dpToPx(170.0F));
                    initColorPicker();
                    break;
                case R.id.tv_orange:
                    highlightLayout(mOrange, 7);
                    sendColor("FF6700", ConvertUtils.dpToPx(170.0F), ConvertUtils.dpToPx(67.0F));
                    initColorPicker();
                    break;
                default:
                    break;
            }
        }
    }

    private void restoreColor() {
        // Falls back to white when no colour is stored.
        colorHex = AppPrefs.getLightColor();
        if (colorHex == null) {
            colorHex = "FFFFFF";
        }
        Log.e("DEV", "color====" + colorHex);
        // Sent with the current seek bar progress as the brightness; colorHex now holds the stored
        // colour for later brightness changes.
        deviceController.setLight(colorHex, mSeekBarLight.getProgress());
    }

    private void highlightLayout(RelativeLayout layout, int index) {
        colorIndex = index;
        // The swatch fades with brightness in the same way as the wheel.
        layout.setAlpha(brightnessToAlpha(mSeekBarLight.getProgress()));
        setLayoutBackground(layout, ContextCompat.getDrawable(getContext(), R.drawable.select_color));
    }

    private void setLayoutBackground(RelativeLayout layout, Drawable drawable) {
        // View.setBackground exists from API 16 on; on older versions the background is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(drawable);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (lightOn) {
                // Sends happen at 0, at multiples of 5 and at 100; any other value, such as 37,
                // sends nothing until the release handler sends the final progress.
                if (progress == 0) {
                    deviceController.setLight(colorHex, progress);
                } else {
                    if (progress % 5 == 0 && progress != 100 && progress > 0) {
                        deviceController.setLight(colorHex, progress);
                    } else if (progress == 100) {
                        deviceController.setLight(colorHex, progress);
                    }
                }
                Log.e("LightFragment", "progress" + progress);

                colorDisk.setAlpha(brightnessToAlpha(progress));
            }

            // The highlighted swatch fades even when the light is off.
            if (colorIndex != -1) {
                colorViews[colorIndex].setAlpha(brightnessToAlpha(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTouch = true;
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            isTouch = false;
            if (lightOn) {
                // After release, the final progress is sent 100 ms later with the current
                // colorHex, which covers values the change handler skipped.
                mSeekBarLight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deviceController.setLight(colorHex, seekBar.getProgress());
                    }
                }, 100);
            }
        }
    };

    private float brightnessToAlpha(int progress) {
        // Maps progress 0 to 100 linearly onto alpha 0.6 to 1.0: 0 gives 0.6, 50 gives 0.8 and 100
        // gives 1.0.
        return (float) (0.6 + progress / 100f * 0.4);
    }


    private void clearAllHighlights() {
        clearHighlight(mWhite);
        clearHighlight(mBlue);
        clearHighlight(mGreen);
        clearHighlight(mPurple);
        clearHighlight(mOrange);
        clearHighlight(mRed);
        clearHighlight(mCyan);
        clearHighlight(mYellow);
    }

    private void clearHighlight(RelativeLayout layout) {
        // Full opacity and no background mark a swatch as not selected.
        layout.setAlpha(1.0f);
        setLayoutBackground(layout, null);
    }

    private void sendBlack() {
        // Black is sent without changing colorHex; turning the light back on reads the colour from
        // AppPrefs instead.
        deviceController.setLight("000000", mSeekBarLight.getProgress());
    }

    private void initColorPicker() {
        // Reads the stored wheel point, moves the wheel to it and redraws, then registers a new
        // colour-change listener.
        colorWheelStr = AppPrefs.getShoeLightXy();
        Log.e("LightFragment", "====================" + colorWheelStr);
        colorDisk.setPoint(colorWheelStr);
        colorDisk.invalidate();
        colorDisk.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, String hexColor, float x, float y, boolean fromUser) {
                if (colorIndex != -1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // A wheel change drops the swatch's highlight background but keeps
                        // colorIndex, so brightness changes still fade that swatch.
                        setLayoutBackground(colorViews[colorIndex], null);
                    }
                }
                if (lightOn) {
                    if (fromUser) {
                        sendColor(hexColor, x, y);
                        // Resetting the counter after a direct send restarts the count of skipped
                        // changes.
                        skippedColorChanges = 0;
                    } else {
                        // while dragging, only every eleventh change is sent
                        if (skippedColorChanges == 10) {
                            sendColor(hexColor, x, y);
                            skippedColorChanges = 0;
                        } else {
                            skippedColorChanges++;
                        }
                    }
                }
            }
        });
    }

    private void initState() {
        // Sets the check box's selected state from lightOn, then loads the wheel point and its
        // listener.
        updateSwitchState();
        initColorPicker();
    }

    private void updateSwitchState() {
        if (lightOn) {
            // Only the selected state is set here; onCheckedChanged does not call this method, so
            // the selected state reflects lightOn as it was at start-up.
            cbLightOn.setSelected(true);
        } else {
            cbLightOn.setSelected(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning off sends black and turning on restores the colour. lightOn is updated after the
        // send.
        if (!isChecked) {
            sendBlack();
            lightOn = isChecked;
        } else {
            restoreColor();
            lightOn = isChecked;
        }
    }
}
