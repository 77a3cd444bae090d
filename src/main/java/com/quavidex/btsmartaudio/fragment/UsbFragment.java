/*
 * Shows playback status and track name in USB mode. When the fragment becomes visible it puts the
 * device controller into mode 4, and getEventBus turns ACTION_SPP_USB_TF byte frames into text for
 * the two bound views. Byte 1 of each frame picks the kind: 1 carries play state, position, length
 * and track numbers, and 2 carries a name.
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

import java.io.UnsupportedEncodingException;

public class UsbFragment extends BaseHomeFragment {

    @Bind(R.id.text)
    TextView statusText;
    @Bind(R.id.name)
    TextView name;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_usb;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (isVisible) {
            // The mode is set on every change to visible, not just once, so coming back to this
            // page selects it again.
            deviceController.setMode((byte) 4);
        }
    }

    @Override
    public void getEventBus(EventBusMessage message) {
        super.getEventBus(message);
        if (message.message.equals(AppConstants.ACTION_SPP_USB_TF)) {
            byte[] data = (byte[]) message.value;
            // A status frame must hold at least 12 bytes, because index 0x0B is read. Each 16-bit
            // value comes from a byte pair that is passed with the higher index first, for example
            // bytes 5 and 4 for the position.
            if (data[0x01] == 0x01) {
                String s = "";
                s += (data[0x03] == 0x01) ? "\u64ad\u653e\n" : "\u6682\u505c\n";
                s += TimeFormatter.formatSeconds(ConvertUtils.bytesToShort(data[0x05], data[0x04])) + " \u79d2\n";
                short total = ConvertUtils.bytesToShort(data[0x07], data[0x06]);
                s += TimeFormatter.formatSeconds(total) + " \u603b\u957f\u79d2\u6570\n";
                s += "\u5f53\u524d\u64ad\u653e\u66f2\u53f7:" + ConvertUtils.bytesToShort(data[0x09], data[0x08]) + "\n";
                s += " \u603b\u66f2\u53f7:" + ConvertUtils.bytesToShort(data[0x0B], data[0x0A]) + "\n";
                statusText.setText(s);
            } else if (data[0x01] == 0x02) { // 歌曲名
                // The name starts at byte 3, so a frame of n bytes gives n - 3 name bytes; a frame
                // shorter than 3 bytes throws here.
                byte[] value = new byte[data.length - 3];
                System.arraycopy(data, 3, value, 0, value.length);

                // The same bytes are decoded with several charsets and shown one per line; this
                // first line uses the platform default charset.
                String result = new String(value) + "\n";
                try {
                    result = result + new String(value, "UTF-8") + "\n";
                    result = result + new String(value, "GBK") + "\n";
                    result = result + new String(value, "GBK") + "\n";
                    result = result + new String(value, "GB2312") + "\n";
                    result = result + new String(value, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                name.setText("\u6b4c\u66f2\u540d\u79f0:" + result);
            }
        }
    }
}
