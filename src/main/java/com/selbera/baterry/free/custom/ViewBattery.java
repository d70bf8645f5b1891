/*
 * Draws a battery's fill as a green rectangle whose height tracks a level from 0 to 100. setPin
 * sets the target level and restarts a Runnable on the main Handler that moves the shown level one
 * step every 30 ms, redrawing each time, until it equals the target.
 */
package com.selbera.baterry.free.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ViewBattery extends View {
    private Rect rect;
    private Paint paint;
    /**
     * Level currently drawn, changed only by the stepping Runnable.
     */
    private int index;
    private Handler handler;
    /**
     * Target level that the Runnable steps towards.
     */
    private int indexSet;

    public ViewBattery(Context context) {
        super(context);
        init();
    }

    public ViewBattery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewBattery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rect = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#01EA53"));
        handler = new Handler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At full level the fill takes 87% of the height; for a height of 200 and index 50 it is
        // 200 times 0.87 times 50 over 100, which is 87 pixels.
        int height = (int) ((getHeight() * 0.87f * index) / 100);
        // The fill's bottom sits 3.1% above the view's bottom, so a height of 200 gives a bottom
        // at 193.
        int top = (int) (getHeight() - (3.1f*getHeight()/100));
        // A width of 100 leaves 6 pixels of margin on each side.
        int paddingW = (int) (6.2f * getWidth() / 100);
        rect.set(paddingW, top - height, getWidth() - paddingW, top);
        canvas.drawRect(rect, paint);
    }

    /**
     * Removing the pending Runnable before posting keeps a single stepping chain running, so
     * repeated calls do not speed up the animation.
     */
    public void setPin(int indexSet) {
        this.indexSet = indexSet;
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    // Steps the level one unit every 30 ms towards indexSet
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (index > indexSet) {
                index--;
                invalidate();
                handler.postDelayed(this, 30);
            } else if (index < indexSet) {
                index++;
                invalidate();
                handler.postDelayed(this, 30);
            }
        }
    };
}
