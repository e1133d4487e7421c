package cn.alteza.stzsdk.adapter.superadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a caller-owned list. Rows are the views handed out by ISingleView,
 * and filling a row with its item is left to the bind listener.
 */
public class SuperAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {

    private List<T> mData;
    private ISingleView mSingleView;
    private IViewItemBindData<T> mItemBindListener = null;

    public SuperAdapter(List<T> data, ISingleView singleView) {
        mData = data;
        mSingleView = singleView;
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Single layout: the view type (always 0 here) is handed on as the layout id.
        return new SuperViewHolder(mSingleView.getLayoutView(viewType));
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        // The listener must be set before the adapter is attached.
        mItemBindListener.onItemBindData(holder, position, holder.getItemViewType(), mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The list given to the constructor itself, not a copy.
     */
    public List<T> getData() {
        return mData;
    }

    /**
     * Adds the item at the end and shows it. Call on the main thread.
     */
    public void appendItem(T item) {
        mData.add(item);
        notifyItemInserted(mData.size() - 1);
    }

    public void setItemBindListener(IViewItemBindData<T> listener) {
        mItemBindListener = listener;
    }

    public interface IViewItemBindData<T> {
        void onItemBindData(SuperViewHolder holder, int position, int viewType, T data);
    }
}
