/*
 * Row view built entirely in code: a vertical title/description column on the left, a right arrow
 * icon, and an optional red dot just left of the arrow. The description is hidden until
 * setTitleAndExpand is called with true, which also raises the row height from 54dp to 84dp. Every
 * size is given in dp and turned into pixels with the display density.
 */
package cn.alteza.stzapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alteza.stzapp.R;
import cn.alteza.stzsdk.tools.PixelTools;

public class ArrowButton extends RelativeLayout {

    private TextView titleView = null;
    private TextView descView = null;
    private ImageView arrowView = null;
    private View redPointView = null;

    public ArrowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = PixelTools.getDisplayMetrics(context).density;

        // Each dp value is converted as dp * density + 0.5 and then truncated, which rounds to the
        // nearest pixel; for example, at density 1.5, 25dp gives 37.5 + 0.5 = 38 px.
        int titleHeight = (int)(25 * density + .5f);
        int descHeight = (int)(20 * density + .5f);

        int arrowSize = (int)(24 * density + .5f);
        // Used as the text column's right margin: 46dp equals the red dot's 34dp right margin plus
        // its 12dp width, so the text stops where the dot begins and clears the arrow (5dp margin
        // + 24dp width).
        int arrowLeftMargin = (int)(46 * density + .5f);
        int arrowRightMargin = (int)(5 * density + .5f);

        int redPointSize = (int)(12 * density +.5f);
        int redPointRightMargin = (int)(34 * density + .5f);

        int textLeftMargin = (int)(10 * density + .5f);

        int descTopMargin = (int)(9 * density + .5f);

        this.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        descView = new TextView(context);
        arrowView = new ImageView(context);

        // title
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, titleHeight);
        titleView.setLayoutParams(titleViewParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        // DIP units here mean the text does not follow the user's font-scale setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        LinearLayout.LayoutParams descViewParams =  new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, descHeight);
        descViewParams.topMargin = descTopMargin;
        descView.setLayoutParams(descViewParams);
        descView.setGravity(Gravity.CENTER);
        descView.setTextColor(Color.BLACK);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Stays GONE until setTitleAndExpand(…, true) makes it visible.
        descView.setVisibility(GONE);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(titleView);
        ll.addView(descView);

        LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.leftMargin = textLeftMargin;
        titleLayoutParams.rightMargin = arrowLeftMargin;
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ll.setLayoutParams(titleLayoutParams);

        LayoutParams arrowViewParams = new LayoutParams(arrowSize, arrowSize);
        arrowViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowViewParams.rightMargin = arrowRightMargin;
        arrowView.setLayoutParams(arrowViewParams);
        arrowView.setImageResource(R.drawable.stz_sdk_arrow_right);

        LayoutParams redPointViewParams = new LayoutParams(redPointSize, redPointSize);
        redPointViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        redPointViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The 34dp right margin places the dot left of the arrow, which covers 5–29dp from the
        // right edge, leaving a 5dp gap.
        redPointViewParams.rightMargin = redPointRightMargin;
        redPointView = new View(context);
        redPointView.setLayoutParams(redPointViewParams);
        redPointView.setBackgroundResource(R.drawable.red_point);
        redPointView.setVisibility(GONE);

        this.addView(ll);
        this.addView(arrowView);
        this.addView(redPointView);
    }

    /**
     * Needs existing layout params on this view, for example after it has been inflated into a
     * parent; otherwise rlp is null. Passing false sets 54dp but leaves descView's visibility as
     * it was, so a row that was expanded earlier keeps showing its description.
     */
    public void setTitleAndExpand(String title, boolean isExpand) {
        float density = PixelTools.getDisplayMetrics(getContext()).density;
        int normalHeight = (int)(54 * density + .5f);
        int expandHeight = (int)(84 * density + .5f);

        int viewHeight = normalHeight;
        if(isExpand) {
            viewHeight = expandHeight;
            descView.setVisibility(VISIBLE);
        }
        ViewGroup.LayoutParams rlp = this.getLayoutParams();
        rlp.height = viewHeight;
        this.setLayoutParams(rlp);

        if(titleView !=null) {
            titleView.setText(title);
        }
    }

    public void setTitle(String title) {
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    public void setDesc(String desc) {
        if(descView != null) {
            descView.setText(desc);
        }
    }

    public void setRedPoint(boolean visible) {
        if(redPointView != null) {
            if(visible) {
                redPointView.setVisibility(VISIBLE);
            } else {
                redPointView.setVisibility(GONE);
            }
        }
    }
}
