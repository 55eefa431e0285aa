/*
 * Keeps a single line of text inside the view's width by lowering the text size from the size the
 * view was created with. It rechecks the fit whenever the text or the width changes.
 */
package com.norneVio.OPPONativeAD;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size until the text fits its width.
 */
public class AutoAdjustSizeTextView extends TextView {
    /**
     * Lower bound in pixels; text still too wide at 8 px is left as it is.
     */
    private static final float MIN_TEXT_SIZE = 8f;
    private final float mMaxTextSize;
    private final Paint mTestPaint = new Paint();

    public AutoAdjustSizeTextView(Context context) {
        this(context, null);
    }

    public AutoAdjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taken once at construction, in pixels, and used as the starting size for every refit, so
        // text can grow back after a shrink.
        mMaxTextSize = getTextSize();
    }

    private void refitText(String text, int viewWidth) {
        // Padding is taken off the width. Before layout the width is 0, so the fit waits for
        // onSizeChanged.
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return;
        }
        float size = mMaxTextSize;
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        // Lowers the size 1 px at a time, measuring each step on a copy of the view's paint so the
        // real paint is changed only once, at the end.
        while (size > MIN_TEXT_SIZE && mTestPaint.measureText(text) > available) {
            size -= 1f;
            mTestPaint.setTextSize(size);
        }
        // Pixels, because the size came from getTextSize; setting it in sp would scale it a second
        // time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone leaves the text size as it is.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
