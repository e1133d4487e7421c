package cn.alteza.stzsdk.adapter.superadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds one row view of a SuperAdapter; binders read it back from itemView.
 */
public class SuperViewHolder extends RecyclerView.ViewHolder {

    public SuperViewHolder(View itemView) {
        super(itemView);
    }
}
