/*
 * Builds its content in code when the dialog is first created: a white vertical column of two tap
 * rows, one per choice, then places the window. A tap hands the row's text to the listener and
 * dismisses the dialog.
 */
package cn.alteza.stzapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alteza.stzapp.R;
import cn.alteza.stzsdk.tools.PixelTools;

/**
 * Bottom-anchored gender picker with the two choices 男 and 女. A pick reports its text and
 * closes the dialog; back or a touch outside closes it without a pick.
 */
public class GenderPickerDialog extends Dialog {

    private OnGenderSelectedListener listener = null;

    /**
     * Protected, so other code gets instances through DialogFactory.createGenderDialog in this
     * package.
     */
    protected GenderPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(createChoice("男"));
        content.addView(createChoice("女"));
        setContentView(content);
        configureWindow();
    }

    private TextView createChoice(final String desc) {
        // Converts 54dp to pixels and rounds to nearest: at density 2.0, 54 × 2.0 + 0.5 = 108.5,
        // cast to 108 px; at 1.5, 81.5 gives 81.
        int height = (int) (54 * PixelTools.getDisplayMetrics(getContext()).density + .5f);
        TextView choice = new TextView(getContext());
        choice.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        choice.setGravity(Gravity.CENTER);
        choice.setTextColor(Color.BLACK);
        // The size is given in dip, so the text scales with density, as the row height does, but
        // not with the user's font-size setting.
        choice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        choice.setText(desc);
        choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setOnGenderSelectedListener must
                // run before the dialog is shown; the text passed is exactly the row's label.
                listener.onGenderSelected(desc);
                dismiss();
            }
        });
        return choice;
    }

    private void configureWindow() {
        // Same placement as the address picker: bottom of the screen at full width.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lps = window.getAttributes();
        lps.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lps);
        // R.style.PickerAnim supplies the window's enter and exit animations.
        window.setWindowAnimations(R.style.PickerAnim);
    }

    public void setOnGenderSelectedListener(OnGenderSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnGenderSelectedListener {
        void onGenderSelected(String desc);
    }
}
