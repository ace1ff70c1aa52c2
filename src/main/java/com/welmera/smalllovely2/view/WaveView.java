/*
 * Draws a ripple: circles centred in the view that grow and fade. start runs waveRunnable, which
 * adds a WaveCircle and reposts itself every speed ms while running. onDraw draws each circle
 * younger than duration, removes older ones, and redraws every 10 ms while any remain. Each
 * circle's radius and alpha are worked out from its age at draw time, so stop only ends new
 * circles and the existing ones finish their growth.
 */
package com.welmera.smalllovely2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {

    /**
     * 波纹运动的时间
     */
    private long duration = 2000L;

    /**
     * 两条波纹之间的间隔时间
     */
    private int speed = 500;

    /**
     * 上一条波纹的添加时间
     */
    private long lastWaveTime;

    /**
     * 波纹最大半径
     */
    private float maxRadius;

    /**
     * 波纹初始半径
     */
    private float initialRadius;

    /**
     * 是否正在运行
     **/
    private boolean running;

    /**
     * 最大半径是否设置
     **/
    private boolean maxRadiusSet;

    /**
     * 最大半径比例
     **/
    private float maxRadiusRate = 0.85f;

    private Paint paint;

    private Interpolator interpolator;

    private List<WaveCircle> waves = new ArrayList<WaveCircle>();

    private Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            // Once stop clears running, the next run neither adds a wave nor reposts, ending the
            // chain.
            if (running) {
                addWave();
                WaveView.this.postDelayed(waveRunnable, speed);
            }
        }
    };

    public WaveView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        interpolator = new LinearInterpolator();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        interpolator = new LinearInterpolator();
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    /**
     * 设置最大波纹半径比例:必须在初始化的时候进行设置
     *
     * @param maxRadiusRate
     */
    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!maxRadiusSet) {
            // Applies only while setMaxRadius has not been called; e.g. a 300x400 view with rate
            // 0.85 gives 300 * 0.85 / 1.5 = 170. A rate set after a size change takes effect at
            // the next size change.
            this.maxRadius = Math.min(w, h) * maxRadiusRate / 1.5f;
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void start() {
        // The guard keeps a single posted chain, so repeated start calls do not add a second one.
        if (!running) {
            running = true;
            // Running on the caller's thread adds the first circle immediately.
            waveRunnable.run();
        }
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<WaveCircle> iterator = waves.iterator();
        while (iterator.hasNext()) {
            WaveCircle wave = iterator.next();
            float radius = wave.getRadius();
            // Circles are dropped by age, not radius, through the iterator so removal is allowed
            // mid-loop.
            if (System.currentTimeMillis() - wave.startTime < duration) {
                paint.setAlpha(wave.getAlpha());
                //画圆（圆心x坐标，圆心y坐标，半径，画笔）
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            } else {
                iterator.remove();
            }
        }
        if (waves.size() > 0) {
            // The 10 ms redraw loop stops by itself once every circle has expired.
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        maxRadiusSet = true;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    //波纹属性
    class WaveCircle {

        private long startTime;

        public WaveCircle() {
            startTime = System.currentTimeMillis();
        }

        int getAlpha() {
            // Derived from the current radius, so with the linear interpolator a circle halfway
            // through (1000 of 2000 ms) has percent 0.5 and alpha (int) 127.5 = 127.
            float percent = (getRadius() - initialRadius) / (maxRadius - initialRadius);
            return (int) (255.0f - interpolator.getInterpolation(percent) * 255.0f);
        }

        float getRadius() {
            // Age over duration: 500 ms into 2000 gives 0.25, so with radii 0 to 170 the radius is
            // 42.5.
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return initialRadius + interpolator.getInterpolation(percent) * (maxRadius - initialRadius);
        }
    }

    /**
     * 添加波
     */
    private void addWave() {
        long newWaveTime = System.currentTimeMillis();
        // A call less than speed ms after the last added wave adds nothing.
        if (newWaveTime - lastWaveTime < speed) {
            return;
        }
        WaveCircle wave = new WaveCircle();
        waves.add(wave);
        invalidate();
        lastWaveTime = newWaveTime;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // A null argument falls back to linear, so getRadius and getAlpha always have an
        // interpolator.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }
}
