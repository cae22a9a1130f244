/*
 * Custom view that draws a row of passcode dots, some filled and some empty, sized from XML
 * attributes read once in the constructor. onMeasure and onDraw use the same row-width formula, so
 * the measured width is the dots plus padding and drawing centres the row in whatever width it
 * gets. Callers move the fill level with setIndicatorLevel or decrementIndicatorLevel, and each
 * change invalidates the view. wrongPasscode plays the shake animation, keeps animationInProgress
 * true for its length, then empties the row; isAnimationInProgress reports that flag.
 */
package com.cyrovo.contacts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;

/**
 * Row of indicator_length dots, the first indicator_level of them drawn as filled. Sizes,
 * drawables and the wrong-passcode animation come from the PasscodeIndicator attributes.
 */
public class PasscodeIndicator extends View {

    /**
     * Number of dots; the attribute default is 4.
     */
    private int indicatorLength;
    /**
     * Dot i is filled when i < level; nothing clamps it, so a level above the length fills every
     * dot and a negative one fills none.
     */
    private int indicatorLevel;
    /**
     * Dot width and height in pixels; with no attribute it is 16 dp.
     */
    private int indicatorSize;
    /**
     * Gap between two neighbouring dots in pixels, also 16 dp by default.
     */
    private int indicatorMargin;
    private Drawable indicatorBackground;
    private Drawable indicatorBackgroundActive;
    private int indicatorAnimation;
    private boolean animationInProgress;

    public PasscodeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasscodeIndicator);
        // 16 dp in pixels, e.g. 32 px at density 2.0; the cast drops any fraction.
        int defaultSize = (int) (16 * getResources().getDisplayMetrics().density);
        indicatorLength = a.getInt(R.styleable.PasscodeIndicator_indicator_length, 4);
        indicatorLevel = a.getInt(R.styleable.PasscodeIndicator_indicator_level, 0);
        indicatorSize = a.getDimensionPixelSize(R.styleable.PasscodeIndicator_indicator_size, defaultSize);
        indicatorMargin = a.getDimensionPixelSize(R.styleable.PasscodeIndicator_indicator_margin, defaultSize);
        indicatorBackground = ContextCompat.getDrawable(context,
                a.getResourceId(R.styleable.PasscodeIndicator_indicator_background, R.drawable.shape_passcode_indicator_ios));
        indicatorBackgroundActive = ContextCompat.getDrawable(context,
                a.getResourceId(R.styleable.PasscodeIndicator_indicator_background_active, R.drawable.shape_passcode_indicator_fill_ios));
        indicatorAnimation = a.getResourceId(R.styleable.PasscodeIndicator_indicator_animation, R.anim.tremble_horizontal);
        // The TypedArray is recycled only after every value has been copied out of it.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One margin less than dots because no gap follows the last dot: 4 dots of 32 px with 32
        // px margins give 4 × 64 − 32 = 224 px, plus the left and right padding.
        int width = indicatorLength * (indicatorSize + indicatorMargin) - indicatorMargin + getPaddingLeft() + getPaddingRight();
        int height = indicatorSize + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size under UNSPECIFIED, caps it under AT_MOST and uses the
        // parent's size under EXACTLY.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dots are centred in the view.
        int left = (getWidth() - indicatorLength * (indicatorSize + indicatorMargin) + indicatorMargin) / 2;
        // Vertical centring: a 48 px tall view with 32 px dots gives top = 8.
        int top = (getHeight() - indicatorSize) / 2;
        for (int i = 0; i < indicatorLength; i++) {
            // With level 2 of 4, dots 0 and 1 get the active drawable and dots 2 and 3 the empty
            // one.
            Drawable dot = i < indicatorLevel ? indicatorBackgroundActive : indicatorBackground;
            // The same two Drawable objects are re-bounded for every dot, which works because each
            // is drawn before the next setBounds.
            dot.setBounds(left, top, left + indicatorSize, top + indicatorSize);
            dot.draw(canvas);
            left += indicatorSize + indicatorMargin;
        }
    }

    public void setIndicatorLevel(int level) {
        // The value is stored as given, with no range check.
        indicatorLevel = level;
        invalidate();
    }

    /**
     * Empties the last filled dot; an empty row stays empty.
     */
    public void decrementIndicatorLevel() {
        if (indicatorLevel > 0) {
            setIndicatorLevel(indicatorLevel - 1);
        }
    }

    public int getIndicatorLength() {
        return indicatorLength;
    }

    public boolean isAnimationInProgress() {
        return animationInProgress;
    }

    /**
     * Plays the indicator animation, then empties every dot. The end is timed by the animation's
     * length rather than an animation listener, because a view animation only advances while the
     * view is drawn.
     */
    public void wrongPasscode() {
        // Set before the animation starts, so the flag is already true during the whole shake.
        animationInProgress = true;
        Animation animation = AnimationUtils.loadAnimation(getContext(), indicatorAnimation);
        startAnimation(animation);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animationInProgress = false;
                setIndicatorLevel(0);
            }
        }, animation.computeDurationHint());
    }
}
