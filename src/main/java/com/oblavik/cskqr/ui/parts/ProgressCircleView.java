/*
 * Draws an animated loading indicator of fifteen dots on a ring, coloured in a repeating
 * three-colour cycle. Each dot slides through the centre to the opposite side while the whole ring
 * turns. onMeasure makes the view square and builds the dot positions. onDraw turns the elapsed
 * time into a cycle fraction and asks for the next frame while running. start, stop and reset move
 * that clock.
 */
package com.oblavik.cskqr.ui.parts;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.oblavik.cskqr.R;

public class ProgressCircleView extends View {

    private int size;
    private Dot[] dots;
    private int[] colors;
    private Point center;
    private int dotRadius;
    private Paint paint;
    private boolean running;
    /**
     * While stopped, elapsedTime is frozen, so the view keeps showing the same frame.
     */
    private long startTime;
    private long elapsedTime;
    /**
     * Length of one cycle in milliseconds; must be non-zero, since start takes elapsedTime modulo
     * it.
     */
    private long duration = 3600;
    private TimeInterpolator interpolator = new CubicEaseInOutInterpolator();
    private final double degreesToRadians = 0.017453292519943295;

    private static final int colorCount = 3;
    private static final int dotCount = 15;
    // angle in degrees between two neighbouring dots
    private static final int dotAngle = 24;

    private static final int defaultColorOne = 0xFFE5282C;
    private static final int defaultColorTwo = 0xFF1F909A;
    private static final int defaultColorThree = 0xFFFC9E12;

    public ProgressCircleView(Context context) {
        super(context);
        running = false;
        center = new Point();
        initAttributes(null,0);
    }

    public ProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        running = false;
        center = new Point();
        initAttributes(attrs,0);
    }

    public ProgressCircleView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        running = false;
        center = new Point();
        initAttributes(attrs,style);
    }

    private void initAttributes(AttributeSet attributeSet, int defStyle)
    {
        dots = new Dot[dotCount];
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Colours fall back to the defaults; recycle only after all three reads.
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attributeSet,R.styleable.CircleProgress,defStyle,0);
        int colorOne = styledAttrs.getColor(R.styleable.CircleProgress_colorOne,defaultColorOne);
        int colorTwo = styledAttrs.getColor(R.styleable.CircleProgress_colorTwo,defaultColorTwo);
        int colorThree = styledAttrs.getColor(R.styleable.CircleProgress_colorThree,defaultColorThree);
        styledAttrs.recycle();

        colors = new int[] { colorOne, colorTwo, colorThree };
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int suggestedMinimumSize = getResources().getDimensionPixelSize(R.dimen.default_circle_view_size);
        int width = getDefaultSize(suggestedMinimumSize,widthMeasureSpec);
        int height = getDefaultSize(suggestedMinimumSize,heightMeasureSpec);
        // The smaller side wins so the view is square, e.g. a 300x400 measure gives size 300.
        size = Math.min(width,height);
        setMeasuredDimension(size,size);
        center.set(size/2,size/2);
        // Every measure pass rebuilds the dots at full radius, replacing any factor given earlier
        // to setRadius.
        createDots(1.f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(center.x,center.y);
        float factor = getFactor();
        canvas.rotate(factor*36);
        for(int i = 0; i < dotCount; i++){
            paint.setColor(dots[i].color);
            float scale = computeDotScale(i,factor);
            // Each dot is drawn at p*(1-2*scale): scale 0 keeps it on the ring, 0.5 puts it on the
            // centre and 1 mirrors it, e.g. (0,-100) ends at (0,100).
            canvas.drawCircle(dots[i].x - (dots[i].x*2*scale),dots[i].y - (dots[i].y*2*scale),dotRadius,paint);
        }
        canvas.restore();
        // Asking for another frame from onDraw keeps the animation going until stop clears the
        // flag.
        if(running) {
            postInvalidate();
        }
    }

    private void createDots(float factor) {
        // size/3 is integer division; e.g. size 300 with factor 1 gives radius 100 and dotRadius
        // 100/12 = 8.
        int radius = (int)((size/3)*factor);
        dotRadius = radius/(dotCount-3);
        int colorsIndex = 0;
        for(int i = 0; i < dotCount; i++) {
            // Dot 0 lands at (0,-radius), the top, and each next dot sits 24 degrees further
            // counter-clockwise on screen.
            float x = -radius*(float)Math.sin(i*(dotAngle*degreesToRadians));
            float y = -radius*(float)Math.cos(i*(dotAngle*degreesToRadians));
            Dot dot = new Dot(x,y,colors[colorsIndex]);
            dots[i] = dot;
            colorsIndex = (++colorsIndex >= colorCount ? 0 : colorsIndex);
        }
    }

    private float getFactor() {
        if(running) {
            elapsedTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
        }
        // Wraps to 0 every cycle, e.g. 5400 ms elapsed with a 3600 ms duration gives 0.5.
        float factor = ((float)elapsedTime/(float)duration) % 1.f;
        return factor;
    }

    // each dot starts its movement slightly later than the previous one
    private float computeDotScale(int dotIndex, float factor) {
        // Dot i moves only while factor lies in [0.044*i, 0.044*i + 1/3]: dot 0 over 0 to 0.333,
        // dot 14 over 0.616 to 0.949.
        float scale = ((factor -(0.044000003f*dotIndex))*3.f);
        scale = scale < 0.f ? 0.f : (scale > 1.f ? 1.f : scale);
        scale = interpolator.getInterpolation(scale);
        return scale;
    }

    static class Dot {
        float x;
        float y;
        int color;

        Dot(float x, float y, int color) {
            this.x = x;
            this.y = y;
            this.color = color;
        }
    }

    /**
     * Maps 0 to 0, 0.25 to 0.0625, 0.5 to 0.5, 0.75 to 0.9375 and 1 to 1.
     */
    public class CubicEaseInOutInterpolator implements TimeInterpolator {
        @Override public float getInterpolation(float input) {
            input *= 2;
            if (input < 1) return 0.5f * input * input * input;
            input -= 2;
            return 0.5f * (input * input * input + 2);
        }
    }

    public void start() {
        // startTime is backdated by the paused time, so getFactor resumes from the frozen frame
        // rather than from 0.
        elapsedTime = elapsedTime%duration;
        startTime = AnimationUtils.currentAnimationTimeMillis() - elapsedTime;
        running = true;
        postInvalidate();
    }

    public void reset() {
        stop();
        elapsedTime = 0;
        postInvalidate();
    }

    public void stop() {
        running = false;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRadius(float factor) {
        // Stopping first freezes elapsedTime, so the restart continues from the same frame with
        // the new radius.
        stop();
        createDots(factor);
        start();
    }
}
