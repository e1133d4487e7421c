// Stand-in for the wheel library's WheelView (no registry serves it): hands the wheel to the platform's NumberPicker.
package com.zyyoona7.wheel;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel over a list of items, each shown by its {@code toString()}. Position i is the picker's
 * value i.
 */
public class WheelView<T> extends NumberPicker {

    /** Told when the user picks an item. */
    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheelView, T data, int position);
    }

    private List<T> data = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items are picked, not typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setData(List<T> list) {
        data = new ArrayList<>(list);
        String[] names = new String[data.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(data.get(i));
        }
        // The old labels must go first: a shorter list would not cover the old range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(names.length - 1, 0));
        setDisplayedValues(names.length > 0 ? names : null);
        setWrapSelectorWheel(false);
    }

    /** @return the item at the position */
    public T getItemData(int position) {
        return data.get(position);
    }

    public int getSelectedItemPosition() {
        return getValue();
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    /** Sets the text size, in sp when {@code isSp}, else in px; the picker takes it from API 29. */
    public void setTextSize(float size, boolean isSp) {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextSize(isSp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                    getResources().getDisplayMetrics()) : size);
        }
    }

    /** Sets the text colour; the picker takes it from API 29. */
    public void setSelectedItemTextColor(int color) {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(color);
        }
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener<T> listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onItemSelected(WheelView.this, data.get(newVal), newVal);
            }
        });
    }
}
