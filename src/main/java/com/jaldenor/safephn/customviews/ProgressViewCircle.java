/*
 * Draws a progress ring and animates it. setProgressWithAnimation runs a ValueAnimator whose every
 * frame writes mProgress, redraws the view and notifies the listeners. onDraw turns mProgress into
 * the sweep of the arc and the rounded percentage text. An interpolator or listener only affects
 * animations started after it is set.
 */
package com.jaldenor.safephn.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jaldenor.safephn.files_interfaces.AnimationInterface;

import java.util.ArrayList;

/**
 * A circular progress view: a grey ring with an arc drawn over it from the top, clockwise, for
 * the progress (0 to 100), and the percentage in the middle while the text is enabled.
 */
public class ProgressViewCircle extends View {

    /**
     * Progress in percent, written by each animation frame and read by onDraw; it starts at 0, so
     * the first animation begins from an empty arc.
     */
    private float mProgress;
    private boolean mTextEnabled = true;
    private TimeInterpolator mInterpolator;
    /**
     * Duplicates are kept, so a listener added twice is told twice.
     */
    private final ArrayList<AnimationInterface> mListeners = new ArrayList<AnimationInterface>();
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ProgressViewCircle(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here; at density 2 the 6 dp strokes become 12 px and the 20 dp text 40
     * px.
     */
    public ProgressViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(6 * density);
        mTrackPaint.setColor(Color.LTGRAY);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(6 * density);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.rgb(56, 142, 60));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(20 * density);
    }

    public void setTextEnabled(boolean textEnabled) {
        mTextEnabled = textEnabled;
        invalidate();
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * Told every new value while the arc animates, then the end.
     */
    public void addAnimationListener(AnimationInterface listener) {
        mListeners.add(listener);
    }

    /**
     * Animates the arc from the current progress to the given one over durationMs.
     */
    public void setProgressWithAnimation(float progress, int durationMs) {
        // Starts from mProgress as it stands at this call, so 40 animating to 90 sweeps from 40,
        // not from 0.
        ValueAnimator animator = ValueAnimator.ofFloat(mProgress, progress);
        animator.setDuration(durationMs);
        if (mInterpolator != null) {
            animator.setInterpolator(mInterpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
                // Iterates a copy so a listener that adds listeners during the callback cannot
                // cause a ConcurrentModificationException.
                for (AnimationInterface listener : new ArrayList<AnimationInterface>(mListeners)) {
                    listener.onValueChanged(mProgress);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (AnimationInterface listener : new ArrayList<AnimationInterface>(mListeners)) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the ring inside the largest centered square: a 200 x
        // 300 px view with a 12 px stroke gives size 200, top 50 and the rect 6, 56, 194, 244.
        float inset = mTrackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        mRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(mRect, mTrackPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise: 25 gives 90 degrees, ending at the
        // right side.
        canvas.drawArc(mRect, -90, 360 * mProgress / 100f, false, mArcPaint);
        if (mTextEnabled) {
            // Ascent is negative, so subtracting the mean of descent and ascent moves the baseline
            // down until the text is centered.
            float y = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            // Rounded for display only: 33.6 shows as 34 %.
            canvas.drawText(Math.round(mProgress) + " %", mRect.centerX(), y, mTextPaint);
        }
    }
}
