/*
 * Card-playback status page. Each time it becomes visible it sends setMode with byte 5, and
 * ACTION_SPP_USB_TF event-bus packets then update two texts. Byte 1 of a packet selects its kind:
 * 1 carries play state, progress, total length, current track and track count, and 2 carries a
 * file name. initViews is empty because the views are filled only from these packets.
 */
package com.quavidex.btsmartaudio.fragment;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.ConvertUtils;
import com.quavidex.btsmartaudio.util.TimeFormatter;

public class TfCardFragment extends BaseHomeFragment {


    @Bind(R.id.text)
    TextView statusText;
    @Bind(R.id.name)
    TextView name;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tf_card;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {


    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            // Sent every time the page becomes visible, not once.
            deviceController.setMode((byte) 5);
        }
    }

    @Override
    public void getEventBus(EventBusMessage message) {
        super.getEventBus(message);

        if (message.message.equals(AppConstants.ACTION_SPP_USB_TF)) {
            // The value is cast to byte[] with no length check, so a type-1 packet must hold at
            // least 12 bytes because indexes up to 11 are read.
            byte[] value = (byte[]) message.value;

            if (value[1] == 1) {
                String str = "";

                // 播放状态
                if (value[3] == 1) str += "播放";
                else str += "暂停";
                str += "\n";

                // 当前播放进度, 当前秒数
                short progress = ConvertUtils.bytesToShort(value[5], value[4]);

                // 总长度
                short totalLength = ConvertUtils.bytesToShort(value[7], value[6]);

                // 当前播放曲号
                short currentTrack = ConvertUtils.bytesToShort(value[9], value[8]);
                // 总曲号
                short trackCount = ConvertUtils.bytesToShort(value[11], value[10]);

                // Each 16-bit field comes from a pair of bytes, with the higher index passed first
                // to bytesToShort; for example, progress is built from value[5] and value[4].
                // Progress and total length are then formatted as seconds.
                str += TimeFormatter.formatSeconds(progress) + " 秒\n";
                str += TimeFormatter.formatSeconds(totalLength) + " 总长秒数\n";
                str += "当前播放曲号:" + currentTrack + "\n";
                str += " 总曲号:" + trackCount + "\n";
                statusText.setText(str);
            } else if (value[1] == 2) {
                // A type-2 packet's file name runs from index 3 to the end, so a 3-byte packet
                // gives an empty name.
                byte[] fileNameBytes = new byte[value.length - 3];
                System.arraycopy(value, 3, fileNameBytes, 0, fileNameBytes.length);
                // The bytes are decoded with the platform's default charset.
                String played = new String(fileNameBytes) + "\n";
                name.setText("歌曲名称:" + played);
            }
        }
    }
}
