package cn.alteza.stzsdk.widget.fastword;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.alteza.stzsdk.entity.FastWordKeyItem;
import cn.alteza.stzsdk.repo.FastWordRepo;
import cn.alteza.stzsdk.tools.PixelTools;

import java.util.List;

/**
 * Scrollable list of the fast words (ready-made phrases). A tap on a row reports its phrase.
 */
public class FastWordTab extends ScrollView {

    private LinearLayout mLlRows = null;
    private OnFastWordClickListener mListener = null;

    public FastWordTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLlRows = new LinearLayout(context);
        mLlRows.setOrientation(LinearLayout.VERTICAL);
        mLlRows.setBackgroundColor(Color.parseColor("#EEEEEE"));
        addView(mLlRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnFastWordClickListener(OnFastWordClickListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the rows from FastWordRepo: the server's phrases once synced, the local ones before.
     */
    public void refreshData() {
        mLlRows.removeAllViews();
        addRows(FastWordRepo.sharedInstance().getFastWords());
    }

    private void addRows(List<FastWordKeyItem> items) {
        for (FastWordKeyItem item : items) {
            if (item.getContent() != null) {
                addRow(item.getContent());
            }
            // An item's own phrases follow it; the list is null when it has none.
            if (item.getContentList() != null) {
                addRows(item.getContentList());
            }
        }
    }

    private void addRow(final String phrase) {
        float density = PixelTools.getDisplayMetrics(getContext()).density;
        int padding = (int) (12 * density + .5f);
        int divider = (int) (1 * density + .5f);

        TextView row = new TextView(getContext());
        row.setText(phrase);
        row.setTextColor(Color.BLACK);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        row.setPadding(padding, padding, padding, padding);
        row.setBackgroundColor(Color.WHITE);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(phrase);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = divider;
        mLlRows.addView(row, lp);
    }

    public interface OnFastWordClickListener {
        void onClick(String str);
    }
}
