/*
 * Draws a horizontal row of dots as a page indicator, with one highlighted dot drawn over them.
 * Callers pass in page scroll events: onPageScrolled moves the highlight by a fractional index so
 * it glides between dots, and onPageSelected snaps it to a whole index. Both take the page
 * position modulo the dot count, so pages past the count cycle through the same dots.
 */
package com.quavidex.btsmartaudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.util.DisplayUtils;

/**
 * 自定义多小圆点的PagerView的指示器
 */

public class PaniViewPager extends View {
    private float dotRadius = 11; // 默认小圆点的半径为11
    private float dotCount = 5; //默认小圆点的个数
    /**
     * Kept as a float so onDraw can place the highlighted dot between two dots during a swipe.
     */
    private float activeIndex; // 当前选中的index
    private Paint activeDotPaint;
    private Paint inactiveDotPaint;

    public PaniViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = DisplayUtils.dp2px(context, 3);
        initPaints();
    }

    public void setNum(float count){
        this.dotCount = count;
    }

    /**
     * 传入viewpager的position 和 positionOffset
     */
    public void onPageScrolled(int position, float positionOffset) {
        // Example: with 5 dots, position 7 and offset 0.4 give current 2 and activeIndex 2.4.
        // Position 9 gives current 4, the last dot, so the offset is ignored and the highlight
        // does not slide past the end of the row.
        float current = (int) (position % dotCount);
        //处于末尾时，要特殊处理
        if (current == dotCount - 1) {
            activeIndex = current;
        } else {
            activeIndex = current + positionOffset;
        }
        invalidate();
    }

    public void onPageSelected(int position) {
        activeIndex = (int) (position % dotCount);
        invalidate();
    }

    private void initPaints() {
        activeDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activeDotPaint.setStyle(Paint.Style.FILL);
        activeDotPaint.setStrokeWidth(2);
        activeDotPaint.setColor(Color.WHITE);

        inactiveDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactiveDotPaint.setStyle(Paint.Style.FILL);
        inactiveDotPaint.setStrokeWidth(2);
        inactiveDotPaint.setColor(ContextCompat.getColor(getContext(), R.color.ban_white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dot centres are 3 radii apart, and the first is (dotCount - 1) * 1.6 radii left of
        // centre. The active dot uses the same formula with activeIndex and is drawn last, over
        // the inactive ones.
        int centerX = canvas.getWidth() / 2;
        int centerY = canvas.getHeight() / 2;
        //绘制未选中的小圆点
        for (int i = 0; i < dotCount; i++) {
            canvas.drawCircle(
                    centerX - (dotCount - 1) * 1.6f * dotRadius /*屏幕居中*/
                            + dotRadius * 3f * i, /*圆心之间相距三个半径*/
                    centerY, dotRadius, inactiveDotPaint);
        }
        //绘制选中的小圆点
        canvas.drawCircle(centerX - (dotCount - 1) * 1.6f * dotRadius
                + dotRadius * 3f * activeIndex, centerY, dotRadius, activeDotPaint);
    }
}
