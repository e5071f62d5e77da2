package com.ga.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The loading screen over the game page: a progress bar with its percentage, and a second bar
 * while a new home is downloading. Types: 0 the shell's start, 1 the first page load, 2 the load
 * of a new home, 3 the download of a new home.
 */
public class LoadingView extends View {

    /**
     * Each tick adds one dot, so the dots go 0, 1, 2, 3 and back to 0, once every 2 s.
     */
    private static final long TICK_MS = 500;

    /** The start's progress (types 0 to 2); never goes back. */
    public int appPercent = 0;
    /**
     * This is -1 until a type 3 update arrives. The second bar is drawn only from then on.
     */
    private int downloadPercent = -1;
    private int dots = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // This stays within 0..3, the lengths "...".substring(0, dots) accepts in onDraw.
            dots = (dots + 1) % 4;
            invalidate();
            // The ticker reposts itself, so it runs until removeCallbacks stops it.
            handler.postDelayed(this, TICK_MS);
        }
    };

    public LoadingView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * percent is clamped to 0..100, so 130 draws as 100 and -5 as 0. postInvalidate lets this be
     * called off the main thread.
     */
    public void updateProgress(int percent, int type) {
        percent = Math.max(0, Math.min(100, percent));
        if (type == 3) {
            // The download bar may go down. The other types keep the highest value seen.
            downloadPercent = percent;
        } else {
            appPercent = Math.max(appPercent, percent);
        }
        postInvalidate();
    }

    /** Stops the loading animation; the view is about to go. */
    public void timeCancel() {
        handler.removeCallbacks(ticker);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first means a view attached again does not run two tickers at twice the rate.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, TICK_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        timeCancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int barW = w * 3 / 4;
        // The bar is at least 8 px high. A 1920 px screen gives 24 px, with 72 px text.
        int barH = Math.max(8, h / 80);
        int left = (w - barW) / 2;
        int top = h * 3 / 4;
        paint.setTextSize(barH * 3);
        drawBar(canvas, left, top, barW, barH, appPercent);
        paint.setColor(Color.WHITE);
        canvas.drawText("加载中" + "...".substring(0, dots) + " " + appPercent + "%",
                w / 2f, top - barH, paint);
        if (downloadPercent >= 0) {
            // The second bar sits six bar heights below the first, with its text under it.
            int downTop = top + barH * 6;
            drawBar(canvas, left, downTop, barW, barH, downloadPercent);
            paint.setColor(Color.WHITE);
            canvas.drawText("更新中 " + downloadPercent + "%", w / 2f, downTop + barH * 5, paint);
        }
    }

    private void drawBar(Canvas canvas, int left, int top, int width, int height, int percent) {
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(left, top, left + width, top + height, paint);
        paint.setColor(Color.rgb(0xF5, 0xA6, 0x23));
        // At width 600 and 45%, the fill is 270 px. The float division keeps fractions.
        canvas.drawRect(left, top, left + width * percent / 100f, top + height, paint);
    }
}
