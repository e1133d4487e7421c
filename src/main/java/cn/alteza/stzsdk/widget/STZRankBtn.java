/*
 * A horizontal row of an icon and a centered label, built in code, used as one of three rating
 * choices. setGood, setNormal and setBad pick the icon and label and remember the type.
 * setSelected and setUnSelected switch between green and gray backgrounds without touching the
 * type. setInit then restores a per-type background: orange, blue or gray. setInit changes nothing
 * until one of the three type setters has run.
 */
package cn.alteza.stzsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alteza.stzsdk.R;
import cn.alteza.stzsdk.tools.PixelTools;

/**
 * 评价按钮
 */

public class STZRankBtn extends LinearLayout {

    private ImageView mIvIcon = null;
    private TextView  mTvText = null;
    /**
     * Null until setGood, setNormal or setBad runs; only setInit reads it.
     */
    private BtnType   mType = null;


    public STZRankBtn(Context context) {
        super(context);
        initView(context);
    }

    public STZRankBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public STZRankBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    enum BtnType {
        GOOD,
        NORMAL,
        BAD,
    }


    private void initView(Context context){
        DisplayMetrics dm = PixelTools.getDisplayMetrics(context);
        // dp to pixels with rounding: at density 3.0, 60 → 180, 66 → 198 and 15 → 45.
        int iconSize = (int) (60 * dm.density + 0.5f);
        int iconMargin = (int) (66 * dm.density + 0.5f);
        int textMargin = (int) (15 * dm.density + 0.5f);

        STZRankBtn.this.setOrientation(LinearLayout.HORIZONTAL);
        STZRankBtn.this.setGravity(android.view.Gravity.CENTER_VERTICAL);
        STZRankBtn.this.setBackgroundResource(R.drawable.stz_sdk_rank_btn_bg_gray);

        // The icon is a fixed square, indented from the left edge by iconMargin.
        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParam.leftMargin = iconMargin;
        mIvIcon = new ImageView(context);
        mIvIcon.setLayoutParams(iconParam);

        // MATCH_PARENT width in a horizontal LinearLayout lets the label take the space left after
        // the icon. Its right margin mirrors the icon's left indent, and its text is centered
        // within that space.
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParam.rightMargin = iconMargin;
        textParam.leftMargin = textMargin;
        mTvText = new TextView(context);
        mTvText.setLayoutParams(textParam);
        mTvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        mTvText.setTypeface(Typeface.DEFAULT_BOLD);
        mTvText.setTextColor(Color.WHITE);
        mTvText.setText("");
        mTvText.setGravity(android.view.Gravity.CENTER);

        // The order of addView sets the left-to-right order: icon first, then label.
        addView(mIvIcon);
        addView(mTvText);
    }


    /**
     * Negative ids are skipped; the three setters below all pass through these guards.
     */
    public void setBackgroundRes(int res){if(res >= 0) setBackgroundResource(res);}
    public void setIconRes(int res){if(res >= 0 && mIvIcon != null) mIvIcon.setImageResource(res);}
    public void setText(String text){if(mTvText != null) mTvText.setText(text);}

    /**
     * Only the background changes, so a selected button keeps its icon, label and type, and
     * setInit can later bring back its own color.
     */
    public void setSelected(){setBackgroundRes(R.drawable.stz_sdk_rank_btn_bg_green);}
    public void setUnSelected(){setBackgroundRes(R.drawable.stz_sdk_rank_btn_bg_gray);}

    public void setGood(){
        mType = BtnType.GOOD;
        setIconRes(R.drawable.stz_sdk_rank_good);
        setText("非常满意");
    }

    public void setNormal(){
        mType = BtnType.NORMAL;
        setIconRes(R.drawable.stz_sdk_rank_normal);
        setText("一般");
    }

    public void setBad(){
        mType = BtnType.BAD;
        setIconRes(R.drawable.stz_sdk_rank_bad);
        setText("不满意");
    }

    /**
     * Exactly one branch can match; e.g. setBad then setInit gives gray, the same as
     * setUnSelected, and a null type leaves the background unchanged.
     */
    public void setInit(){
        if(mType == BtnType.GOOD) setBackgroundRes(R.drawable.stz_sdk_rank_btn_bg_orange);
        if(mType == BtnType.NORMAL) setBackgroundRes(R.drawable.stz_sdk_rank_btn_bg_blue);
        if(mType == BtnType.BAD) setBackgroundRes(R.drawable.stz_sdk_rank_btn_bg_gray);
    }



}
