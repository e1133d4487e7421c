/*
 * Builds a two-part modal dialog entirely in code. The top holds an optional bold title and an
 * optional grey message, then a thin rule, then a row of one or two text buttons split by a
 * vertical line. builder(Context) must run first, because it creates every view and the Dialog
 * that the setters and show() use. Each setter returns this, so calls chain before show(). Sizes
 * scale from screen width against a 375-unit reference, and text size scales from display density.
 */
package cn.alteza.stzsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alteza.stzsdk.R;
import cn.alteza.stzsdk.tools.PixelTools;

public class STZCBaseDialog {

    private static final String TAG = "STZCBaseDialog";
    private Context context;
    private Dialog dialog;
    /**
     * dialog and these views stay null until builder() runs, and only show() and hide() check for
     * that.
     */
    private LinearLayout mDlgContent = null;
    private LinearLayout mDlgBtns = null;
    private TextView mTitle = null;
    private TextView mContent = null;
    private TextView mLeftBtn = null;
    private TextView mRightBtn = null;
    private View btnLine = null;

    /**
     * ARGB colours: grey for the message and the default left button, blue for a single button,
     * and red for the right button.
     */
    int colorGray = 0xFF777777;
    int colorBlue = 0xFF1B7FFC;
    int colorRed = 0xFFFF5252;

    //边框 线条默认淡灰 色值
    int lineColor = 0xFFD9D9D9;

    /**
     * Creates the whole view tree and a new Dialog for the given context, replacing the views from
     * any earlier call, and returns this for chaining.
     */
    public STZCBaseDialog builder(Context context) {
        DisplayMetrics outMetrics = PixelTools.getDisplayMetrics(context);
        final int SCREEN_WIDTH = outMetrics.widthPixels;

        // Dialog width is 250/375 of screen width, and multiplying before dividing keeps integer
        // precision: 1080 px gives 250*1080/375 = 720.
        final int WTH = 250 * SCREEN_WIDTH/375;
        // Minimum content height keeps a 110:250 ratio to the width: 720 gives 79200/250 = 316
        // after truncation.
        final int HIGHT = 110 * WTH/250;

        //手机密度
        final float SCALE = outMetrics.density;
        //字体大小
        int textSize = (int) (15 * SCALE + 0.5f);

        // Line thickness also scales by integer division: 1080 px wide gives 2 px, but screens
        // narrower than 375 px give 0 px.
        final int LINE_WTH = 1 * SCREEN_WIDTH / 375;
        final int LINE_WTH_THICK = 2 * SCREEN_WIDTH / 375;
        final int TOP_MARGIN = 5 * SCREEN_WIDTH / 375;
        final int BTN_MARGIN = 15 * SCREEN_WIDTH / 375;
        final int CONTENT_PADDING = 20 * SCREEN_WIDTH / 375;
        final int BTN_HIGHT = 32 * SCREEN_WIDTH / 375;
        final int BTN_HIGHT_NEW = 43 * SCREEN_WIDTH / 375;

        LinearLayout mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        //对话框背景
        mView.setBackgroundResource(R.drawable.stz_sdk_base_dlg_bg);

        //对话框内容
        mDlgContent = new LinearLayout(context);
        mDlgContent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mContentLinParams = new LinearLayout.LayoutParams(WTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDlgContent.setLayoutParams(mContentLinParams);
        // Short text still gets the full minimum height, and longer text grows the box because its
        // height is WRAP_CONTENT.
        mDlgContent.setMinimumHeight(HIGHT);
        mDlgContent.setGravity(Gravity.CENTER);

        //按钮内容
        mDlgBtns = new LinearLayout(context);
        mDlgBtns.setOrientation(LinearLayout.HORIZONTAL);

        // The button row matches the content width, with a fixed height of 43/375 of screen width.
        LinearLayout.LayoutParams mDlgBtnsParams = new LinearLayout.LayoutParams(WTH, BTN_HIGHT_NEW);
        mDlgBtns.setLayoutParams(mDlgBtnsParams);

        //横向线条
        View mLine1 = new View(context);
        // Full-width horizontal rule between content and buttons.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LINE_WTH);
        mLine1.setLayoutParams(ll);
        mLine1.setBackgroundColor(lineColor);

        //按钮间线条
        btnLine = new View(context);
        // Vertical separator between the two buttons; setSingleButton hides it.
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LINE_WTH,
                LinearLayout.LayoutParams.MATCH_PARENT);
        btnLine.setLayoutParams(clp);
        btnLine.setBackgroundColor(lineColor);

        // The order of addView calls fixes the vertical order: content, rule, buttons.
        mView.addView(mDlgContent);
        mView.addView(mLine1);
        mView.addView(mDlgBtns);

        //标题
        mTitle = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = TOP_MARGIN;
        mTitle.setLayoutParams(titleParams);
        mTitle.setTextColor(Color.BLACK);
        // Size is given in raw pixels taken from density, e.g. 15*3+0.5 truncates to 45 at density
        // 3, so it does not follow the user's font-scale setting.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        // Title and message start hidden, and setTitle and setMsg reveal them only for non-empty
        // text.
        mTitle.setVisibility(View.GONE);
        mTitle.setGravity(Gravity.CENTER);
        mDlgContent.addView(mTitle);

        //内容
        mDlgContent.setPadding(CONTENT_PADDING, CONTENT_PADDING, CONTENT_PADDING, CONTENT_PADDING);
        mContent = new TextView(context);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Padding surrounds the whole content box, and the message gets the same gap again above
        // and below: 20*1080/375 = 57 px each at 1080 wide.
        msgParams.topMargin = CONTENT_PADDING;
        msgParams.bottomMargin = CONTENT_PADDING;
        mContent.setLayoutParams(msgParams);
        mContent.setTextColor(colorGray);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mContent.setVisibility(View.GONE);
        mDlgContent.addView(mContent);

        //按钮
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Both buttons share this one params object, with zero width and weight 1, so they split
        // the row evenly.
        lps.weight = 1;
        mLeftBtn = new TextView(context);
        mLeftBtn.setLayoutParams(lps);
        mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mLeftBtn.setTextColor(colorGray);
        mLeftBtn.setText("取消");
        mLeftBtn.setGravity(Gravity.CENTER);
        // By default the left button only closes the dialog. setLeftButton and setSingleButton
        // replace this listener, and the right button has none until setRightButton.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        mRightBtn = new TextView(context);
        lps.weight = 1;
        mRightBtn.setLayoutParams(lps);
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mRightBtn.setTextColor(colorRed);
        mRightBtn.setText("确定");
        mRightBtn.setGravity(Gravity.CENTER);

        mDlgBtns.addView(mLeftBtn);
        mDlgBtns.addView(btnLine);
        mDlgBtns.addView(mRightBtn);

        // The content view is attached here, so later setters change views that are already inside
        // the dialog.
        dialog = new Dialog(context, R.style.stz_sdk_default_dialog);
        dialog.setContentView(mView);

        return this;
    }


    /**
     * 尝试关闭对话框。
     */
    public void hide() {
        // The isShowing check skips dismissing a dialog that is not on screen, and any exception
        // is logged rather than thrown to the caller.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "hide: ", e);
        }
    }

    /**
     * 设置对话框是否可取消
     */
    public STZCBaseDialog setCancelable(boolean cancel) {
        // Needs builder() first, since dialog is null until then.
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * 设置左侧按钮文字，和点击事件
     */
    public STZCBaseDialog setLeftButton(String text, View.OnClickListener listener) {
        // Setting either side shows both buttons and the separator, undoing setSingleButton's
        // hiding but not its full-width params or blue text.
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        btnLine.setVisibility(View.VISIBLE);
        mLeftBtn.setText(text);
        mLeftBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置对话框内容文字
     */
    public STZCBaseDialog setMsg(String msg) {
        // Null or empty text is ignored, leaving the message hidden or showing its previous text.
        if (msg == null || "".equals(msg)) {
            return this;
        }
        mContent.setText(msg);
        mContent.setVisibility(View.VISIBLE);
        return this;
    }


    /**
     * 设置右侧按钮文字，和点击事件
     */
    public STZCBaseDialog setRightButton(String text, View.OnClickListener listener) {
        // The right button keeps its red text; only the label and click action change.
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        btnLine.setVisibility(View.VISIBLE);
        mRightBtn.setText(text);
        mRightBtn.setOnClickListener(listener);
        return this;
    }


    /**
     * 设置单个按钮文字，和点击事件
     */
    public STZCBaseDialog setSingleButton(String text, View.OnClickListener listener) {
        // The left button gets its own MATCH_PARENT params, so the lone button spans the whole
        // row.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLeftBtn.setLayoutParams(lps);

        mLeftBtn.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the right button and separator take no space.
        mRightBtn.setVisibility(View.GONE);
        btnLine.setVisibility(View.GONE);
        mLeftBtn.setText(text);
        mLeftBtn.setTextColor(colorBlue);
        mLeftBtn.setOnClickListener(listener);
        return this;
    }


    /**
     * 设置对话框标题
     */
    public STZCBaseDialog setTitle(String title) {
        // Same empty-text rule as setMsg: the title stays hidden unless given non-empty text.
        if (title == null || "".equals(title)) {
            return this;
        }
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }


    /**
     * 弹出对话框。
     */
    public void show() {
        try {
            // Skips show() when the dialog is already showing, and exceptions are logged, not
            // thrown.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "show: ", e);
        }
    }

}
