/*
 * Animates a shine over whatever its children draw. startShimmerAnimation runs an endlessly
 * repeating linear animator whose value goes from 0 to 1 over 1.5 s and is stored as
 * sweepFraction. Each update invalidates the view, so dispatchDraw redraws the children with the
 * band at that position. Stopping, or being detached from the window, cancels the animator and
 * redraws once without the band. A non-null animator is the one flag that the shine is running.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * Draws its children with a light band sweeping across them, left to right, while started. The
 * band is painted only where the children drew something.
 */
public class ShimmerLayout extends FrameLayout {
    private static final long SWEEP_DURATION_MS = 1500;
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Position of the band from 0 to 1. The animator writes it and dispatchDraw reads it.
     */
    private float sweepFraction;

    public ShimmerLayout(Context context) {
        this(context, null);
    }

    public ShimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bandPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void startShimmerAnimation() {
        // A second start while running is ignored, so two animators never drive the view at once.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmerAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            invalidate();
        }
    }

    public boolean isShimmerStarted() {
        return animator != null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // When stopped, or before layout gives the view a size, the children are drawn plainly; a
        // zero-sized layer would have nothing to paint.
        if (animator == null || width == 0 || height == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The children go into a layer of their own so that SRC_ATOP lights only their pixels.
        int layer = canvas.saveLayer(0, 0, width, height, null);
        super.dispatchDraw(canvas);
        // The band is as wide as the view and travels from fully left of it to fully right of it.
        float left = -width + sweepFraction * 2 * width;
        // With a width of 100, fraction 0 puts the band from -100 to 0, off to the left. Fraction
        // 0.5 puts it from 0 to 100, with its brightest middle (white at alpha 140) at x 50.
        // Fraction 1 puts it from 100 to 200, off to the right.
        bandPaint.setShader(new LinearGradient(left, 0, left + width, 0,
                new int[]{Color.TRANSPARENT, Color.argb(140, 255, 255, 255), Color.TRANSPARENT},
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, bandPaint);
        // Restoring composites the layer, holding the children and the band together, onto the
        // canvas.
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmerAnimation();
        super.onDetachedFromWindow();
    }
}
