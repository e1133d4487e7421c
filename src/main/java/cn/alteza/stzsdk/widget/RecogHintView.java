/*
 * A panel, hidden at first, that shows recognized text, or a placeholder hint view when that text
 * is empty. setText always makes the panel visible, and clear empties the text and hides the panel
 * again. Every public method returns early if the text view was not found.
 */
package cn.alteza.stzsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alteza.stzsdk.R;
import cn.alteza.stzsdk.tools.PixelTools;

/**
 * 识别提示
 */

public class RecogHintView extends RelativeLayout {

    private TextView textView = null;
    private TextView textViewHint = null;

    public RecogHintView(Context context) {
        super(context);
        initViews(context);
    }

    public RecogHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RecogHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        // Starts hidden; only setText makes it visible.
        this.setVisibility(View.GONE);
        PixelTools.getDisplayMetrics(context);

        View view = RelativeLayout.inflate(context, R.layout.stz_sdk_recognize_hint_view, this);
        if (view != null){
            textView = findViewById(R.id.stz_sdk_rhw_text);
            textViewHint = findViewById(R.id.stz_sdk_rhw_text_hint);
        }
    }

    public void clear(){
        // Hides the panel but leaves the hint's visibility as it was.
        if (textView == null) return;
        textView.setText("");
        this.setVisibility(View.GONE);
    }

    public String getText() {
        // Returns "" if the view was not found; while the hint is showing the text was set to "",
        // so this also returns "".
        if (textView == null) return "";
        return textView.getText().toString();
    }

    public void setText(String text) {
        if (textView == null) return;

        // Null and empty are treated alike: e.g. setText("") or setText(null) shows the hint,
        // clears the text, and still makes the panel visible.
        if(text == null || "".equals(text)) {
            textViewHint.setVisibility(View.VISIBLE);
            textView.setText("");
        }else {
            textViewHint.setVisibility(View.GONE);
            textView.setText(text);
        }

        this.setVisibility(View.VISIBLE);
    }


}
