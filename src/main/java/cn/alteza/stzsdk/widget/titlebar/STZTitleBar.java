package cn.alteza.stzsdk.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alteza.stzsdk.tools.PixelTools;

/**
 * Code-built title bar: a left button, an optional right text button and a centred title. It
 * sets its own 48dp height because it is added to its parent without layout params. The buttons
 * stay hidden until set; a button set with a null callback finishes the host activity.
 */
public class STZTitleBar extends RelativeLayout {

    public enum STZTitleBarBtnType {
        BACK,
        CLOSE
    }

    public interface TitleLeftCallback {
        void onLeftBtnClick();
    }

    public interface TitleRightCallback {
        void onRightBtnClick();
    }

    private TextView mTvLeft = null;
    private TextView mTvTitle = null;
    private TextView mTvRight = null;

    public STZTitleBar(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        float density = PixelTools.getDisplayMetrics(context).density;
        int barHeight = (int) (48 * density + .5f);
        int btnPadding = (int) (15 * density + .5f);
        int titleMargin = (int) (80 * density + .5f);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        setBackgroundColor(Color.WHITE);

        mTvLeft = new TextView(context);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mTvLeft.setLayoutParams(leftParams);
        mTvLeft.setPadding(btnPadding, 0, btnPadding, 0);
        mTvLeft.setGravity(Gravity.CENTER);
        mTvLeft.setTextColor(Color.BLACK);
        mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        mTvLeft.setVisibility(GONE);

        // The side margins keep a long title clear of both buttons.
        mTvTitle = new TextView(context);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleParams.leftMargin = titleMargin;
        titleParams.rightMargin = titleMargin;
        mTvTitle.setLayoutParams(titleParams);
        mTvTitle.setGravity(Gravity.CENTER);
        mTvTitle.setTextColor(Color.BLACK);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTvTitle.setSingleLine(true);
        mTvTitle.setEllipsize(TextUtils.TruncateAt.END);

        mTvRight = new TextView(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTvRight.setLayoutParams(rightParams);
        mTvRight.setPadding(btnPadding, 0, btnPadding, 0);
        mTvRight.setGravity(Gravity.CENTER);
        mTvRight.setTextColor(Color.BLACK);
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTvRight.setVisibility(GONE);

        addView(mTvTitle);
        addView(mTvLeft);
        addView(mTvRight);
    }

    /**
     * BACK shows "<", CLOSE shows "×". With a null callback the button finishes the activity.
     */
    public void setLeftBtn(STZTitleBarBtnType btnType, final TitleLeftCallback callback) {
        mTvLeft.setText(btnType == STZTitleBarBtnType.CLOSE ? "×" : "<");
        mTvLeft.setVisibility(VISIBLE);
        mTvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onLeftBtnClick();
                } else {
                    finishHost();
                }
            }
        });
    }

    /**
     * Shows content as a text button on the right. With a null callback it finishes the activity.
     */
    public void setRightBtn(String content, final TitleRightCallback callback) {
        mTvRight.setText(content);
        mTvRight.setVisibility(VISIBLE);
        mTvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRightBtnClick();
                } else {
                    finishHost();
                }
            }
        });
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    private void finishHost() {
        // The bar is built with its activity as context.
        ((Activity) getContext()).finish();
    }
}
