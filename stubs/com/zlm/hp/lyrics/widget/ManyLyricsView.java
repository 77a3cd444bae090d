// Stand-in for the zlm lyrics library (com.zlm.hp.lyrics.widget): a view showing the lyric lines
// around the play position, the current one highlighted; a tap on a line asks to play from it.
package com.zlm.hp.lyrics.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zlm.hp.lyrics.LyricsReader;

import java.util.List;

public class ManyLyricsView extends View {
    // lyric states; callers set 1 while lyrics load, which shows the default text too
    public static final int LRCSTATUS_DEFTEXT = 0;
    public static final int LRCSTATUS_LRC = 4;

    public static final int LRCPLAYERSTATUS_INIT = 0;
    public static final int LRCPLAYERSTATUS_PLAY = 1;
    public static final int LRCPLAYERSTATUS_PAUSE = 2;

    public interface OnLrcClickListener {
        /** progress: start of the tapped line in ms. */
        void onLrcPlayClicked(int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {0xffffffff, 0xffffffff};
    private int[] hlColors = {0xffff3333, 0xffff3333};
    private LyricsReader reader;
    private OnLrcClickListener listener;
    private String defText = "";
    private int lrcStatus = LRCSTATUS_DEFTEXT;
    private int playerStatus = LRCPLAYERSTATUS_INIT;
    private int progressMs;
    private long playStartedAt;
    private float downX, downY;

    public ManyLyricsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(40);
    }

    public void setOnLrcClickListener(OnLrcClickListener listener) {
        this.listener = listener;
    }

    public int getLrcStatus() {
        return lrcStatus;
    }

    public void setLrcStatus(int status) {
        lrcStatus = status;
        invalidate();
    }

    public int getLrcPlayerStatus() {
        return playerStatus;
    }

    public LyricsReader getLyricsReader() {
        return reader;
    }

    /** Shows the reader's lines; a reader without lines leaves the default text. */
    public void setLyricsReader(LyricsReader reader) {
        this.reader = reader;
        lrcStatus = reader != null && !reader.getLines().isEmpty() ? LRCSTATUS_LRC : LRCSTATUS_DEFTEXT;
        invalidate();
    }

    /** Clears the lyrics back to the default text. */
    public void initLrcData() {
        reader = null;
        playerStatus = LRCPLAYERSTATUS_INIT;
        progressMs = 0;
        lrcStatus = LRCSTATUS_DEFTEXT;
        invalidate();
    }

    public void setDefText(String text) {
        defText = text;
        invalidate();
    }

    /** Text size in px; extraSize is for translated lines, which LRC files do not carry. */
    public void setSize(int size, int extraSize, boolean invalidate) {
        // The stub ignores extraSize, because it draws no translated or transliterated lines; the
        // real view sizes those extra lines with it.
        paint.setTextSize(size);
        if (invalidate) invalidate();
    }

    /** Top and bottom colours of the normal lines. */
    public void setPaintColor(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /** Top and bottom colours of the current line. */
    public void setPaintHLColor(int[] colors, boolean invalidate) {
        hlColors = colors;
        if (invalidate) invalidate();
    }

    /** Follows the playback from progress ms on. */
    public void play(int progress) {
        progressMs = progress;
        playStartedAt = SystemClock.uptimeMillis();
        playerStatus = LRCPLAYERSTATUS_PLAY;
        invalidate();
    }

    public void pause() {
        progressMs = currentMs();
        playerStatus = LRCPLAYERSTATUS_PAUSE;
        invalidate();
    }

    public void seekto(int progress) {
        progressMs = progress;
        playStartedAt = SystemClock.uptimeMillis();
        invalidate();
    }

    private int currentMs() {
        if (playerStatus != LRCPLAYERSTATUS_PLAY) return progressMs;
        return progressMs + (int) (SystemClock.uptimeMillis() - playStartedAt);
    }

    private float lineHeight() {
        return paint.getTextSize() * 1.8f;
    }

    private int currentLine(List<LyricsReader.Line> lines, int ms) {
        int index = 0;
        for (int i = 0; i < lines.size() && lines.get(i).startMs <= ms; i++) index = i;
        return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (lrcStatus != LRCSTATUS_LRC || reader == null || reader.getLines().isEmpty()) {
            paint.setShader(null);
            paint.setColor(colors[0]);
            canvas.drawText(defText, cx, cy, paint);
            return;
        }
        List<LyricsReader.Line> lines = reader.getLines();
        int current = currentLine(lines, currentMs());
        float lh = lineHeight();
        int rows = (int) (cy / lh) + 1;
        for (int i = Math.max(0, current - rows); i <= Math.min(lines.size() - 1, current + rows); i++) {
            float y = cy + (i - current) * lh;
            int[] c = i == current ? hlColors : colors;
            paint.setShader(new LinearGradient(0, y - paint.getTextSize(), 0, y, c[0], c[1], Shader.TileMode.CLAMP));
            canvas.drawText(lines.get(i).text, cx, y, paint);
        }
        if (playerStatus == LRCPLAYERSTATUS_PLAY) {
            postInvalidateDelayed(100);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lrcStatus != LRCSTATUS_LRC || reader == null || reader.getLines().isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop
                        && listener != null) {
                    List<LyricsReader.Line> lines = reader.getLines();
                    // A tap on any line reports that line's start here; in the real view, the user
                    // drags the lyrics and then taps a play indicator to jump to the line under
                    // it.
                    int index = currentLine(lines, currentMs())
                            + Math.round((event.getY() - getHeight() / 2f) / lineHeight());
                    if (index >= 0 && index < lines.size()) {
                        listener.onLrcPlayClicked(lines.get(index).startMs);
                    }
                }
                return true;
        }
        return true;
    }
}
