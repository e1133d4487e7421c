package cn.alteza.stzsdk.widget.im;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alteza.stzsdk.adapter.superadapter.BaseItemVIew;
import cn.alteza.stzsdk.entity.IMMsg;
import cn.alteza.stzsdk.tools.PixelTools;

/**
 * One chat row: a text bubble placed and coloured by the message role. The user's own messages
 * (typed, LOCAL_INPUT, and USER_MAIN) sit on the right in blue; what the other side says (speech
 * picked up by the microphone, LOCAL_SPEECH, the interpreter and the second user) on the left in
 * grey; SYSTEM messages in the middle as small grey text.
 */
public class ImItemView extends BaseItemVIew<IMMsg> {

    private TextView mTvBubble = null;
    private GradientDrawable mBubbleBg = null;

    public ImItemView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        float density = PixelTools.getDisplayMetrics(context).density;
        int padding = (int) (10 * density + .5f);

        mBubbleBg = new GradientDrawable();
        mBubbleBg.setCornerRadius(8 * density);

        mTvBubble = new TextView(context);
        mTvBubble.setPadding(padding, padding, padding, padding);
        // Bubbles take at most three quarters of the row.
        mTvBubble.setMaxWidth(PixelTools.getDisplayMetrics(context).widthPixels * 3 / 4);
        mTvBubble.setBackground(mBubbleBg);
        addView(mTvBubble);
    }

    /**
     * Only touches the bubble, never this view, since invalidate() of the base class rebinds.
     */
    @Override
    public void bindData(IMMsg data) {
        String role = data.getRole();
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (IMMsg.LOCAL_INPUT.equals(role) || IMMsg.USER_MAIN.equals(role)) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mBubbleBg.setColor(Color.parseColor("#3A8EF6"));
            mTvBubble.setTextColor(Color.WHITE);
            mTvBubble.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else if (IMMsg.SYSTEM.equals(role)) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mBubbleBg.setColor(Color.TRANSPARENT);
            mTvBubble.setTextColor(Color.GRAY);
            mTvBubble.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mBubbleBg.setColor(Color.parseColor("#EEEEEE"));
            mTvBubble.setTextColor(Color.BLACK);
            mTvBubble.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        mTvBubble.setLayoutParams(lp);
        mTvBubble.setText(data.getText());
    }
}
