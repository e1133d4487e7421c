/*
 * An EditText with fixed styling set in code: a background drawable, black 20dp centered
 * single-line text, and a grey hint. Padding is 16dp vertically and 24dp horizontally, converted
 * to pixels from the screen density.
 */
package cn.alteza.stzsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;

import cn.alteza.stzsdk.R;
import cn.alteza.stzsdk.tools.PixelTools;

public class STZBaseEditText extends AppCompatEditText {

    public STZBaseEditText(Context context) {
        super(context);
        init(context);
    }

    public STZBaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public STZBaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        DisplayMetrics dm = PixelTools.getDisplayMetrics(context);
        // Converts dp to pixels with +0.5 so the int cast rounds: at density 2.0, 16 gives 32.5 →
        // 32 and 24 gives 48.5 → 48.
        float  padding = 16 * dm.density + 0.5f;
        float  padding_horizontal = 24 * dm.density + 0.5f;

        setBackgroundResource(R.drawable.stz_sdk_base_edit_text_bg);
        setTextColor(Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        setHintTextColor(0xFF9B9B9B);
        // Horizontal padding goes left and right, vertical padding top and bottom.
        setPadding((int) padding_horizontal, (int)padding, (int)padding_horizontal, (int)padding);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }


}
