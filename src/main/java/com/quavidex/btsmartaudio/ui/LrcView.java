package com.quavidex.btsmartaudio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.Attrs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to display the lyrics of the music. Moving the view up or down
 * selects another line and reports its time to the listener.
 * <p/>
 * setLrcPath(String path): make the view load the lyrics with a special path
 * The path represents the path of lrc file where your lyrics saved.
 */

public class LrcView extends View {

    /**
     * LrcView has a listener for touch seeking. Once you touch the lyrics and
     * move it up or down.The interface will callback.
     */
    public interface SeekListener {
        /**
         * call back when moved the lrc and wanna make the mediaplayer seek to
         * current line's time.
         *
         * @param msec the time of current line.
         */
        public void onSeek(long msec);
    }

    //---------------------------------PRIVATE---------------------------------//
    //文字显示,歌词解析
    private static final String TAG = LrcView.class.getSimpleName();
    /**
     * the lyrics show in the view
     */
    private List<String> lyricTexts = new ArrayList<>();
    /**
     * the time axis which the position of the time axis respond to the lyric
     * the lyricTexts[i] is begin at the timeList[i]
     */
    private List<Long> timeList = new ArrayList<>();

    /**
     * Holds each line's time tag as written in the file, at the same index as its lyric and time.
     * drawIndicator shows it while scrolling by touch.
     */
    private List<String> timeTags = new ArrayList<>();

    /**
     * the time of the line selected by the last touch scroll.
     */
    private long lastTouchTime = 0L;

    /**
     * draw other lyric expect current line
     */
    private Paint fadePaint;
    /**
     * draw current line lyric
     */
    private Paint currentPaint;
    /**
     * draw the highlighted part of the current line
     */
    private Paint highlightPaint;
    /**
     * the current line will be highlight in the width of [0,highlightWidth]
     * and it's height is textSize
     */
    private float highlightWidth;
    /**
     * this will control the velocity of the highlight effect
     */
    private float highlightSpeed;


    /**
     * Set only when at least two lines are loaded. They then hold the start times of the first and
     * second lines.
     */
    private long firstTime;
    private long secondTime;

    int textColor;

    int highlightColor;
    /**
     * bounds of the "no lyrics" text, used for the line height.
     */
    private Rect textBounds;
    /**
     * the index used to indicate which lyric is being played actually.
     */
    private int currentIndex = 0;
    /**
     * the end time of the last lyric line. it will determine the speed of
     * effect for that line
     */
    private long endTime = 0L;

    //---------------------------------SCROLL CONTROLLER---------------------------------//
    /**
     * scrollY : the distance scrolled to current lyric line. used for scroll animation
     * lineHeight : text height + lineSpacing
     * lineSpacing : the space between two lines.
     */
    private float lineHeight;
    private float lineSpacing;
    private float textSize;
    private int scrollY;
    private int viewWidth;
    private float touchDownY;
    /**
     * show lines at most
     */
    private int visibleLines;
    private Scroller scroller;
    /**
     * to watch the scrolling effection of the view.(0=Normal,1=Scrolled by touch)
     */
    private int scrollState = 0;

    private SeekListener seekListener;

    private Paint indicatorPaint;
    /**
     * min distance of the first touch and last touch . that will be allow scroll effect.
     * or it will be just be clicked.
     */
    private int touchSlop = 10;
    /**
     * init the view with text "no lyrics" until load lyric successfully.
     * 歌词解析失败,显示无歌词
     */
    private static String noLyricsText;

    public LrcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new LinearInterpolator());
        init(attrs);
    }

    public LrcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(AttributeSet attrs) {
        // The field is static, so every LrcView shares this string and the last view to run init
        // sets it.
        noLyricsText = getContext().getString(R.string.no_lyrics);
        TypedArray t = getContext().obtainStyledAttributes(attrs, Attrs.Styleable.Lrc);
        textSize = t.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.lrc_textsize));
        visibleLines = t.getInteger(4, 5);
        lineSpacing = t.getDimension(3, 0);
        textColor = t.getColor(1, 0xffffffff);
        highlightColor = t.getColor(2, 0xffff3333);
        t.recycle();

        //  draw other lyric expect current line
        fadePaint = new Paint();
        fadePaint.setTextSize(textSize);
        fadePaint.setAntiAlias(true);
        //  draw current line lyric
        currentPaint = new Paint();
        currentPaint.setTextSize(textSize);
        currentPaint.setColor(textColor);
        currentPaint.setAntiAlias(true);
        // the current line will be highlight in the width of [0,highlightWidth]
        // and it's height is textSize
        highlightPaint = new Paint();
        highlightPaint.setTextSize(textSize);
        highlightPaint.setColor(highlightColor);
        highlightPaint.setAntiAlias(true);
        // indicate the time which you had touched by finger.
        indicatorPaint = new Paint();
        indicatorPaint.setTextSize(15f);
        indicatorPaint.setColor(Color.CYAN);
        indicatorPaint.setAntiAlias(true);

        dotPaint = new Paint();
        dotPaint.setTextSize(textSize);
        dotPaint.setColor(highlightColor);
        dotPaint.setAntiAlias(true);
        // the line height comes from the bounds of the "no lyrics" text.
        textBounds = new Rect();
        // Measures the "no lyrics" string rather than a lyric, so lineHeight is known before any
        // file is loaded. Example: bounds 30 px high plus 8 px spacing give a line height of 38
        // px.
        currentPaint.getTextBounds(noLyricsText, 0, noLyricsText.length(), textBounds);
        lineHeight = textBounds.height() + lineSpacing;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = this.getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returning here on empty lists keeps the later draws from indexing into them.
        if (drawNoLyrics(canvas))
            return;

        if (scrollState == 1)
            drawIndicator(canvas);

        drawDots(canvas);
        // current line text
        drawCurrentLine(canvas);
        //  draw the lines after the current one
        drawUpcomingLines(canvas);
        // Must stay the last draw. The clip set inside it is not restored, so anything drawn after
        // it would be cut to the highlighted strip.
        drawHighlightLyric(canvas);
    }

    private void setHighlightWidth(float width) {
        // Pending ticks are removed first so only one chain of 100 ms ticks runs. Each tick
        // re-posts itself, and two chains would widen the highlight twice per interval.
        if (this.handler.hasMessages(0x00)) {
            this.handler.removeMessages(0x00);
        }
        highlightWidth = width;
        startAnimation();
    }

    private void resetHighlight() {
        stopAnimation();
        highlightWidth = 0f;
    }

    private void stopAnimation() {
        if (this.handler.hasMessages(0x00)) {
            this.handler.removeMessages(0x00);
        }
    }

    private void startAnimation() {
        // With no times loaded no tick is posted, and the highlight keeps its current width.
        if (this.timeList.size() == 0)
            return;
        this.handler.sendEmptyMessage(0x00);
    }

    private int dotStep = -1;
    private Paint dotPaint;
    private boolean showDots = false;
    private boolean paused = false;

    /**
     * draw up to three dots above the lyric lines, fewer as the dot step grows.
     */
    private void drawDots(Canvas canvas) {
        if (showDots) {
            //draw 3 dots until the dot step is 3...(0,1,2)
            float viewCenter = viewWidth / 2;
            // The cases fall through. Step 0 draws three dots, 1 draws two, 2 draws one, and 3 or
            // the initial -1 draws none.
            switch (dotStep) {
                case 0:
                    canvas.drawCircle(viewCenter + 25, lineHeight / 3, 5, dotPaint);
                case 1:
                    canvas.drawCircle(viewCenter, lineHeight / 3, 5, dotPaint);
                case 2:
                    canvas.drawCircle(viewCenter - 25, lineHeight / 3, 5, dotPaint);
                default:
                    // do nothing
                    break;
            }
        }
    }

    private void drawHighlightLyric(Canvas canvas) {
        final String lyric = lyricTexts.get(currentIndex);
        float offsetX = (viewWidth - currentPaint.measureText(lyric)) / 2;
        // Clips to the first highlightWidth pixels of the centred line, so the highlight paint
        // covers the line from the left as the width grows each tick.
        canvas.clipRect(offsetX, 0, offsetX + highlightWidth, lineHeight + textSize);
        canvas.drawText(lyric, offsetX, lineHeight - scrollY, this.highlightPaint);
    }

    /**
     * when the lyricTexts or timeList is empty. draw the text with
     * "no lyrics", else do nothing.
     *
     * @param canvas {@link #onDraw(Canvas)}
     * @return whether current canvas need to draw the currentline and
     * the lines which after it and the highlight for the currentline.
     */
    private boolean drawNoLyrics(Canvas canvas) {
        if (lyricTexts.isEmpty() || timeList.isEmpty()) {
            currentPaint.setColor(textColor);
            currentPaint.setTextSize(textSize);
            canvas.drawText(noLyricsText, (viewWidth - currentPaint.measureText(noLyricsText)) / 2,
                    lineHeight, currentPaint);
            return true;
        }
        return false;
    }

    private void drawCurrentLine(Canvas canvas) {
        String lyric = lyricTexts.get(currentIndex);
        canvas.drawText(lyric, (viewWidth - currentPaint.measureText(lyric)) / 2,
                lineHeight - scrollY, currentPaint);
    }

    private void drawUpcomingLines(Canvas canvas) {
        int start = (currentIndex - visibleLines / 2 <= 0) ? 0 : currentIndex - visibleLines / 2;
        int end = (currentIndex + visibleLines / 2 + 2 >= lyricTexts.size() - 1) ?
                lyricTexts.size() - 1 : currentIndex + visibleLines / 2 + 2;
        for (int i = currentIndex + 1, dy = 1, alpha = 200; i <= end; i++, dy++) {
            String lyric = lyricTexts.get(i);
            // Each following line is 20 alpha lower than the one before (180, 160, 140 and so on).
            // From the tenth line on, alpha is 0.
            alpha = alpha - 20 < 0 ? 0 : alpha - 20;
            int color = Color.argb(alpha, 0xff, 0xff, 0xff);
            fadePaint.setColor(color);
            canvas.drawText(lyric, (viewWidth - fadePaint.measureText(lyric)) / 2,
                    lineHeight + dy * lineHeight - scrollY, fadePaint);
        }
    }

    /**
     * indicate the time which you had touched by finger.
     *
     * @param canvas {@link #onDraw(Canvas)}
     */
    private void drawIndicator(Canvas canvas) {
        // Draws the guide a third of a line height below the current line's baseline, with the
        // line's time tag at the left edge.
        canvas.drawLine(0, lineHeight + lineHeight / 3, viewWidth, lineHeight + lineHeight / 3, indicatorPaint);
        canvas.drawText(timeTags.get(currentIndex), 0, lineHeight, indicatorPaint);
    }

    /**
     * while the scroller is scrolling, follow its y offset. once it has finished,
     * take its x as the selected line, reset scrollY and restart the highlight.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
            if (scroller.isFinished()) {
                // The scroller's x carries the target line index rather than a pixel offset. It is
                // taken over only once the scroll has finished.
                currentIndex = scroller.getCurrX();
                scrollY = 0;
                updateHighlightSpeed();
                setHighlightWidth(0f);
            }
            postInvalidate();
        }
    }

    private void updateHighlightSpeed() {
        //  the time of the current lyric continue. and it will determine the speed of effect
        if (timeList.size() == 0)
            return;
        // The current line lasts from its own start to the next line's start. The last line runs
        // to the endTime field, which the local endTime shadows.
        long timeSpan = timeList.get(currentIndex);
        long endTime = (currentIndex + 1 == timeList.size()) ?
                this.endTime : timeList.get(currentIndex + 1);
        timeSpan = endTime - timeSpan;
        final String lyric = lyricTexts.get(currentIndex);
        highlightSpeed = highlightPaint.measureText(lyric) / timeSpan * 60 * 2;
    }

    /**
     * when the view is moved up or down, the selected line follows the finger.
     * when the finger is lifted after such a scroll, the selected line's time
     * is reported to the SeekListener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lyricTexts == null || lyricTexts.size() == 0)
            return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move stops the highlight at once, even one below the touch slop.
                resetHighlight();
                handleTouchMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // seek to the lyric line which you touched
                if (scrollState == 1)
                    selectLine(currentIndex, true);
                // Cleared only after the check above. An UP that ends a drag reports the selected
                // line's time, while a plain tap reports nothing.
                scrollState = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private void handleTouchMove(MotionEvent event) {
        float moveY = event.getY();
        float deltaY = moveY - touchDownY;
        // Moves shorter than touchSlop pixels leave the index unchanged.
        if (Math.abs(deltaY) < touchSlop)
            return;
        scrollState = 1;
        // Counts whole lines moved since the last anchor. Example: with a 40 px line height, a
        // drag of -95 px gives 2, and moving the finger up advances the index by two lines.
        int lineCount = Math.abs((int) (deltaY / lineHeight));
        if (deltaY < 0) {
            currentIndex = currentIndex + lineCount;
        } else if (deltaY > 0) {
            currentIndex = currentIndex - lineCount;
        }
        // Clamped to the loaded range. timeList is filled together with lyricTexts, so the same
        // index is valid for both.
        currentIndex = Math.max(0, currentIndex);
        currentIndex = Math.min(currentIndex, lyricTexts.size() - 1);
        lastTouchTime = timeList.get(currentIndex);
        if (lineCount > 0) {
            // The anchor moves only after at least one whole line, so smaller moves add up across
            // events instead of being lost.
            touchDownY = moveY;
            invalidate();
        }
    }

    /**
     * select the lyric line at index as the current line.
     *
     * @param callback whether call back to the SeekListener with the time of the line.
     */
    public void selectLine(int index, boolean callback) {
        // Out-of-range indexes are ignored, and the listener is not called.
        if (timeList == null || index < 0 || index >= timeList.size())
            return;
        currentIndex = index;
        if (seekListener != null && callback)
            seekListener.onSeek(timeList.get(index));
        isSeeking = true;
        invalidate();
    }

    /**
     * parse the string into Long time.
     *
     * @param timeString %d : %d.%d
     * @return (min*60+sec)*1000 + fraction*10, or + fraction for a three-digit fraction;
     */
    private Long parseTimeTag(String timeString) {
        // Example: "01:02.34" gives 1 * 60000 + 2 * 1000 + 34 * 10 = 62340 ms, so two digits
        // count hundredths; "01:02.345" gives 62345 ms. A tag without ':' or '.' throws here.
        String[] result = timeString.split(":");
        String[] sec = result[1].split("\\.");
        long min = Long.parseLong(result[0].replaceAll("\\D+", "").replaceAll("\r", "").replaceAll("\n", "").trim());
        long second = Long.parseLong(sec[0].replaceAll("\\D+", "").replaceAll("\r", "").replaceAll("\n", "").trim());
        long fraction = Long.parseLong(sec[1].replaceAll("\\D+", "").replaceAll("\r", "").replaceAll("\n", "").trim());
        return min * 60 * 1000 + second * 1000 + (sec[1].replaceAll("\\D+", "").length() > 2 ? fraction : fraction * 10);
    }

    /**
     * parse the lyric into lines, one line has oen lyric .
     *
     * @param line the lyric line
     * @return lyric after parse which may be a multi-line or a one-line lyric.
     */
    private List<LrcLine> parseLrcLine(String line) {
        // Only lines that start with "[" and a digit and have at least one character after a "]"
        // match. Other lines yield null and are skipped by the caller.
        Pattern pattern = Pattern.compile("\\[\\d.+\\].+");
        Matcher matcher = pattern.matcher(line);

        if (!matcher.matches())
            return null;

        line = line.replaceAll("\\[", "");

        // String.split drops trailing empty strings. Without this space, "[00:01.00][00:02.00]"
        // would split into two parts and its last tag would become the lyric. With it, the parts
        // are "00:01.00", "00:02.00" and " ".
        if (line.endsWith("]"))
            line += " ";

        String[] result = line.split("\\]");
        int length = result.length;

        if (length == 0)
            return null;

        List<LrcLine> lines = new LinkedList<>();

        if (length == 1) {
            LrcLine l = new LrcLine();
            l.time = parseTimeTag(result[0]);
            l.timeTag = result[0];
            l.lyric = "";
            lines.add(l);
        } else {
            // Every tag before the text becomes its own entry with the same lyric. Example:
            // "[00:01.00][00:05.50]Hello" gives two lines, at 1000 ms and 5500 ms, both "Hello".
            for (int i = 0; i < length - 1; i++) {
                LrcLine l = new LrcLine();
                l.time = parseTimeTag(result[i]);
                l.timeTag = result[i];
                l.lyric = result[length - 1];
                lines.add(l);
            }
        }
        return lines;
    }

    /**
     * Loads and parses the lyrics of a lrc file. When the file does not exist
     * or holds no lyric lines, the view shows "no lyrics".
     *
     * @param path the absolute path of the lyric file
     */
    public void setLrcPath(String path) {
        // Clearing first means an empty path, a missing file or a failed parse all leave the view
        // showing "no lyrics".
        reset();
        if (TextUtils.isEmpty(path))
            return;

        File file = new File(path);
        if (!file.exists()) {
            resetHighlight();
            postInvalidate();
            return;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            // may more than one timeTag at the begin of line. such as[03:02.12][00:03.15]lyric......
            List<LrcLine> lines = new LinkedList<>();
            // Tags may appear in any order in the file. All lines are collected first and then
            // sorted by time. The sort is stable, so lines with equal times keep their file order.
            while ((line = reader.readLine()) != null) {
                List<LrcLine> parsedLines = parseLrcLine(line);
                if (parsedLines != null)
                    lines.addAll(parsedLines);
            }
            // sort
            Collections.sort(lines);
            // reset the data containers
            timeList.clear();
            lyricTexts.clear();
            timeTags.clear();
            // do nothing when lyrics are empty
            if (lines.isEmpty())
                return;
            // Only the last line after sorting is checked. A blank lyric there is dropped, while
            // blank lines elsewhere stay.
            LrcLine lrcLine = lines.get(lines.size() - 1);
            // delete the last line if lyric is empty or lyric is filled with space.
            if (TextUtils.isEmpty(lrcLine.lyric) || lrcLine.lyric.trim().isEmpty())
                lines.remove(lines.size() - 1);
            // place the time axis and lyric in the container respectively
            for (LrcLine parsed : lines) {
                timeList.add(parsed.time);
                lyricTexts.add(parsed.lyric);
                timeTags.add(parsed.timeTag);
            }
            if (timeList.size() > 1) {
                this.firstTime = timeList.get(0);
                this.secondTime = timeList.get(1);
            }
            postInvalidate();
        } catch (Exception e) {
            // A malformed tag throws inside the read loop, before the containers are filled, so
            // the view keeps the empty state left by reset().
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void reset() {
        // Removes both message kinds so the highlight ticks and dot steps of the previous lyrics
        // stop.
        this.handler.removeMessages(0);
        this.handler.removeMessages(1);
        {// init member variables
            highlightWidth = 0f;
            highlightSpeed = 0f;
            frameCounter = 0;
            previousIndex = -1;
            isSeeking = false;
            showDots = false;
            dotStep = -1;
            paused = false;
        }
        timeList.clear();
        lyricTexts.clear();
        timeTags.clear();
        currentIndex = 0;
        lastTouchTime = 0L;
        scrollState = 0;
        postInvalidate();
    }

    public void setListener(SeekListener listener) {
        this.seekListener = listener;
    }

    private int animationDuration = 250;
    private int frameCounter = 0;
    private int previousIndex = -1;
    boolean isSeeking = false;
    private boolean autoScroll = true;

    // 0: grow the highlight every 100 ms; 1: advance the dots every second until the step is 3
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Each tick widens the highlight by highlightSpeed and re-posts itself after 100
                // ms, until its messages are removed.
                highlightWidth += highlightSpeed;
                postInvalidate();
                LrcView.this.handler.sendEmptyMessageDelayed(msg.what, 100);
            } else if (1 == msg.what) {
                // Dot steps stop at 3, where drawDots draws nothing. Starting from -1, that takes
                // four ticks, one per second.
                if (dotStep != 3) {
                    invalidate();
                    dotStep++;
                    LrcView.this.handler.sendEmptyMessageDelayed(msg.what, 1000);
                }
            }
        }
    };

    /**
     * the line of the lrc and the time axis for the player to seek the right time.
     **/
    private static class LrcLine implements Comparable {
        long time;
        String lyric;
        String timeTag;

        @Override
        public int compareTo(Object o) {
            return compareByTime((LrcLine) o);
        }

        public int compareByTime(LrcLine o) {
            // Sorts lines in ascending order of start time.
            return (int) (this.time - o.time);
        }
    }
}
