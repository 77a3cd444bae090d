/*
 * Drives a ten-band equalizer as RecyclerView rows, each a TextCustomSeekBar labelled with a band
 * frequency and set to that band's value. The mode indexes presetTable: its first seven rows are
 * fixed presets, and its last row is the custom curve. setMode displays a row. setBandValue copies
 * the active preset into the custom row before changing one band, so every edit ends in custom
 * mode with the fixed presets unchanged. Slider moves go out through SeekChangeListener, and
 * syncPreset loads or saves the custom row through AppPrefs.
 */
package com.quavidex.btsmartaudio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.ui.TextCustomSeekBar;
import com.quavidex.btsmartaudio.util.AppPrefs;

public class EqListviewAdapter extends RecyclerView.Adapter {
    public EqListviewAdapter.ItemListener itemListener;
    private LayoutInflater inflater;
    private Context context = null;

    private int mode;
    /**
     * Starts as ten zeros, so a fresh adapter shows ten flat bands before any mode is set.
     */
    private int[] bandValues = new int[10];
    private String[] frequencyLabels = {
            "32",
            "64",
            "125",
            "250",
            "500",
            "1K",
            "2K",
            "4K",
            "8K",
            "16K"
    };
    private final int[] presetOne = {6, 5, -3, -2, 5, 4, -4, -3, 6, 4};
    private final int[] presetTwo = {4, 3, -4, -6, 0, 0, 3, 4, 4, 5};
    private final int[] presetThree = {7, 6, 2, 1, -3, -4, 2, 1, 4, 5};
    private final int[] presetFour = {6, 7, 1, 2, -1, 1, -4, -6, -7, -8};
    private final int[] presetFive = {-5, -6, -4, -3, 3, 4, 5, 4, -3, -3};
    private final int[] presetSix = {8, 7, 5, 4, 0, 0, 0, 0, 0, 0};
    private final int[] presetSeven = {-5, -5, -4, -4, 3, 2, 4, 4, 0, 0};
    private int[] customBands = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] zeroBands = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The rows are the same arrays as the fields above. The last slot is the custom row;
     * setCustomBands replaces that slot, after which the customBands field no longer refers to it.
     */
    private int[][] presetTable = {
            presetOne,
            presetTwo,
            presetThree,
            presetFour,
            presetFive,
            presetSix,
            presetSeven,
            customBands
    };

    public interface ItemListener {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EqListHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public EqListviewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setBandValues(int[] bandValues) {
        // The array is held by reference. After setMode it is a presetTable row, so edits made to
        // that row show up on the next redraw.
        this.bandValues = bandValues;
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // mode must be 0 to 7, and 7 selects the custom row. Example: setMode(2) displays {7, 6,
        // 2, 1, -3, -4, 2, 1, 4, 5}.
        int[] preset = presetTable[mode];
        for (int i = 0; i < preset.length; i++) {
            Log.e("EqListviewAdapter", "setMode: " + preset[i]);
        }
        setBandValues(preset);
    }

    public void setOnItemClickListener(EqListviewAdapter.ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public EqListHolder createHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params,
        // while leaving RecyclerView to add the view itself.
        View itemView = inflater.inflate(R.layout.item_speedhour_layout, parent, false);
        return new EqListHolder(itemView);
    }

    public void bindHolder(final EqListHolder holder, final int position) {
        // position indexes both arrays. getItemCount follows bandValues' length, so bandValues
        // must have no more entries than the ten labels.
        final String frequency = frequencyLabels[position];
        final int progress = bandValues[position];
        if (!TextUtils.isEmpty(frequency)) {
            // The tag records the band index, so whoever handles the view passed to onSeekChanged
            // can tell which band moved.
            holder.mTextCustomSeekbar.setTag(position);
            holder.mTextCustomSeekbar.getFrequency().setText(frequency);
            holder.mTextCustomSeekbar.setProgress(progress);
            // A new listener replaces the old one on each bind, so a recycled row reports for its
            // current band. It reads seekChangeListener when the change happens, so a listener set
            // after binding is still called.
            holder.mTextCustomSeekbar.setOnTextCustomSeekbarChangeListener(new TextCustomSeekBar.OnTextCustomSeekbarChangeListener() {
                @Override
                public void onProgressChanged(int newProgress) {
                    if (seekChangeListener != null) {
                        seekChangeListener.onSeekChanged(holder.mTextCustomSeekbar, newProgress);
                    }
                }
            });
        }

    }

    private SeekChangeListener seekChangeListener;

    public interface SeekChangeListener {
        public void onSeekChanged(View view, int progress);
    }

    public void setSeekChangeListener(SeekChangeListener seekChangeListener) {
        this.seekChangeListener = seekChangeListener;
    }

    @Override
    public int getItemCount() {
        return bandValues != null ? bandValues.length : 0;
    }

    class EqListHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.text_custom_seekbar)
        TextCustomSeekBar mTextCustomSeekbar;

        public EqListHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setTag(this);
        }
    }

    public void syncPreset(boolean load) {
        // When load is true, the custom curve is read from AppPrefs into the table; otherwise the
        // current custom row is written out to AppPrefs.
        if (load)
            setCustomBands(AppPrefs.getEqualizer());
        else
            AppPrefs.saveEqualizer(presetTable[presetTable.length - 1]);
    }

    public void resetBands() {
        // A copy, so that later band edits leave the zero template untouched
        setCustomBands(zeroBands.clone());
        // Switching to the last mode makes the zeroed curve the displayed one and redraws the
        // list.
        setMode(presetTable.length - 1);
    }

    public void setBandValue(int position, int value) {
        // Example: in mode 2, setBandValue(0, 3) first copies preset 2 into the custom row and
        // switches mode to 7, then sets band 0 to 3. Preset 2 itself is unchanged, and nothing is
        // redrawn here.
        if (mode != presetTable.length - 1) {
            int[] preset = presetTable[mode];
            for (int i = 0; i < preset.length; i++) {
                presetTable[presetTable.length - 1][i] = preset[i];
            }
            mode = presetTable.length - 1;
        }
        presetTable[presetTable.length - 1][position] = value;
    }

    public void setCustomBands(int[] value) {
        // Replaces the row instead of copying values into it, so the caller's array becomes the
        // custom curve and later band edits write into that array.
        presetTable[presetTable.length - 1] = value;
    }

    public int[] getCustomBands() {
        // Returns the live row, not a copy, so changes made by the caller alter the custom curve
        // directly.
        int[] customBands = presetTable[presetTable.length - 1];
        for (int i = 0; i < customBands.length; i++) {
            Log.e("EqListviewAdapter", "getTenEq: " + customBands[i]);
        }
        return customBands;
    }
}
