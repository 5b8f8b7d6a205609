/*
 * Hosts one centered TextView inflated from a layout, taking its text and top drawable from the
 * standard android:text and android:drawableTop attributes. After normal FrameLayout measurement
 * it reports half of each measured side, less the medium padding.
 */
package com.belderen.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belderen.R;

public class SquareTextView extends FrameLayout {

    /**
     * The TypedArray indices 0 and 1 below follow this order.
     */
    private static final int[] ATTRS =
            new int[] { android.R.attr.text, android.R.attr.drawableTop };

    private TextView tv;

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, ATTRS);
        String title = array.getString(0);
        // 0 means no drawable, so the top slot is left empty.
        int drawableResId = array.getResourceId(1, 0);
        array.recycle();

        // Inflated without a parent, so its layout params are set by hand before addView.
        tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.component__calltextview, null, false);
        tv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tv.setText(title);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0 /*left, top, right, bottom*/);
        addView(tv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Metà dello spazio misurato, al netto del padding
        int newW = (w - getResources().getDimensionPixelSize(R.dimen.padding_medium)) / 2;
        int newH = (h - getResources().getDimensionPixelSize(R.dimen.padding_medium)) / 2;
        // Each side is halved on its own, so the result is square only when the measured space is:
        // 400 by 300 with 20 px padding gives 190 by 140.
        setMeasuredDimension(newW, newH);
    }
}
