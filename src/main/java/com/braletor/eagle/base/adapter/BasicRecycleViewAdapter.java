/*
 * Adapter base class that shows the data rows and then exactly one extra row: a footer when the
 * list has items, or an empty-state row when the list is null or empty. Subclasses supply the
 * content layout id and the holder; onCreateViewHolder inflates one of three layouts by view type,
 * and onBindViewHolder hands content rows to ItemRecycleViewHolder.bindViewHolder and attaches the
 * click and long-click listeners. The footer state set through setShowFooterType picks what the
 * footer shows, and state 1 also fires OnGetDataListener whenever the footer is bound. setList and
 * setShowEmpty only store their values, so the caller must refresh the view.
 */
package com.braletor.eagle.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.eagle.base.R;

import java.util.List;

/**
 * 说明：带底部加载视图和空数据视图的列表Adapter基类
 */
@SuppressWarnings("unused")
public abstract class BasicRecycleViewAdapter<T, M extends ItemRecycleViewHolder> extends RecyclerView.Adapter {

    protected List<T> mList;
    protected Context mContext;

    /**
     * 构造方法
     */
    public BasicRecycleViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * 构造方法
     */
    public BasicRecycleViewAdapter(List<T> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // Always one row more than the data, the trailing footer or empty row. For example, 3
        // items give 4 rows: positions 0 to 2 are content and 3 is the footer. A null or empty
        // list gives 1 row, the empty row.
        return mList != null ? mList.size() + 1 : 1; // 包括底部文字
    }

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    protected final int INDEX_CONTENT = 0;
    protected final int INDEX_FOOTER = 1;
    protected final int INDEX_EMPTY = 2;

    @Override
    public int getItemViewType(int position) {
        // With no data the count is 1, so position 0 is the only row and it becomes the empty row.
        if (mList == null || mList.size() == 0) {
            return INDEX_EMPTY;
        } else {
            // The count is size + 1, so the position equal to size is the last row, the footer.
            if (mList.size() == position)
                return INDEX_FOOTER;
            else
                return INDEX_CONTENT;
        }
    }

    /**
     * 添加加载子项视图
     *
     * @param itemView 子项视图
     * @return 子项容器
     */
    protected abstract M getItemViewHolder(View itemView);

    /**
     * 提供一个子项资源文件ID
     *
     * @return 子项资源文件ID
     */
    protected abstract int getItemLayoutId();

    /**
     * 提供一个子项点击事件接口
     */
    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    /**
     * 提供一个子项长按事件接口
     */
    public interface OnItemLongClickListener {
        void OnItemLongClick(int position);
    }

    /**
     * 底部显示类型
     */
    protected int isShowFooterType = 0;

    public int getShowFooterType() {
        return isShowFooterType;
    }

    /**
     * 设置底部显示类型
     */
    public void setShowFooterType(int isShowFooterType) {
        this.isShowFooterType = isShowFooterType;
        // Rebinds the last row so the new footer state shows at once; setting 1 here also triggers
        // onGetData again through onBindViewHolder. When the list is empty, the last row is the
        // empty row instead.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Read only when the empty row is bound, so a change shows after the next rebind.
     */
    protected boolean isShowEmpty = false;

    public boolean isShowEmpty() {
        return isShowEmpty;
    }

    public void setShowEmpty(boolean isShowEmpty) {
        this.isShowEmpty = isShowEmpty;
    }

    /**
     * 设置资料
     *
     * @param list 数据列表
     */
    public void setList(List<T> list) {
        // Only swaps the reference; no notify call is made here.
        mList = list;
    }

    public List<T> getList() {
        return mList;
    }


    /**
     * Optional; it is checked for null at click time, so it may be set before or after rows are
     * bound.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private OnItemLongClickListener mOnItemLongClickListener;

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    ////////////滑到底部加载

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each layout is inflated against parent for its layout params but not attached, since
        // RecyclerView attaches the view itself.
        switch (viewType) {
            case INDEX_CONTENT:
                View ItemRecycleView = LayoutInflater.from(mContext).inflate(getItemLayoutId(), parent, false);
                holder = getItemViewHolder(ItemRecycleView);
                break;
            case INDEX_FOOTER:
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_view_footer, parent, false);
                holder = new FooterViewHolder(view);
                break;
            case INDEX_EMPTY:
                View view_empty = LayoutInflater.from(mContext).inflate(R.layout.layout_view_empty, parent, false);
                holder = new _EMPTYViewHolder(view_empty);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case INDEX_CONTENT:
                // The cast holds because getItemViewHolder must return a subtype of
                // ItemRecycleViewHolder.
                final ItemRecycleViewHolder itemRecycleViewHolder = (ItemRecycleViewHolder) holder;
                itemRecycleViewHolder.bindViewHolder(holder, position);
                itemRecycleViewHolder.getItemRecycleView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens rather than the bound
                        // position, because rows can move after binding. NO_POSITION, for a
                        // removed or pending row, is skipped.
                        int currentPosition = holder.getAdapterPosition();
                        if (mOnItemClickListener != null && currentPosition != RecyclerView.NO_POSITION)
                            mOnItemClickListener.OnItemClick(currentPosition);
                    }
                });

                itemRecycleViewHolder.getItemRecycleView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int currentPosition = holder.getAdapterPosition();
                        if (mOnItemLongClickListener != null && currentPosition != RecyclerView.NO_POSITION)
                            mOnItemLongClickListener.OnItemLongClick(currentPosition);
                        // Always consumes the long press, even with no listener, so the ordinary
                        // click is not also fired on release.
                        return true;
                    }
                });
                break;
            case INDEX_FOOTER:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                switch (isShowFooterType) {
                    // Loading state: the spinner row is shown and the load callback runs each time
                    // the footer is bound, for example when it scrolls into view.
                    case 1:
                        footerViewHolder.viewFooterDoingUpData_LinearLayout.setVisibility(View.VISIBLE);
                        footerViewHolder.viewFooterNotMoreData_TextView.setVisibility(View.GONE);
                        if (mOnGetDataListener != null)
                            mOnGetDataListener.onGetData();
                        break;
                    // No-more-data state shows only the end text; any other value hides both
                    // views.
                    case 2:
                        footerViewHolder.viewFooterDoingUpData_LinearLayout.setVisibility(View.GONE);
                        footerViewHolder.viewFooterNotMoreData_TextView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        footerViewHolder.viewFooterDoingUpData_LinearLayout.setVisibility(View.GONE);
                        footerViewHolder.viewFooterNotMoreData_TextView.setVisibility(View.GONE);
                        break;
                }
                break;
            case INDEX_EMPTY:
                _EMPTYViewHolder _EMPTYViewHolder = (_EMPTYViewHolder) holder;
                // The empty row stays in the list either way; only its inner view is shown or
                // hidden.
                if (isShowEmpty()) {
                    _EMPTYViewHolder.view.setVisibility(View.VISIBLE);
                } else {
                    _EMPTYViewHolder.view.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Optional callback to load more data, invoked only from the footer's loading state.
     */
    private OnGetDataListener mOnGetDataListener;

    public void setOnGetDataListener(OnGetDataListener onGetDataListener) {
        mOnGetDataListener = onGetDataListener;
    }

    //底部回调
    public interface OnGetDataListener {
        void onGetData();
    }

    /**
     * 滑到底部加载viewHodler
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        View view;
        LinearLayout viewFooterDoingUpData_LinearLayout;
        TextView viewFooterNotMoreData_TextView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.load_layout);
            // The two footer children are toggled against each other by isShowFooterType in
            // onBindViewHolder.
            viewFooterDoingUpData_LinearLayout = itemView.findViewById(R.id.viewFooterDoingUpData_LinearLayout);
            viewFooterNotMoreData_TextView = itemView.findViewById(R.id.viewFooterNotMoreData_TextView);
        }
    }

    /**
     * 空数据viewHolder
     */
    private class _EMPTYViewHolder extends RecyclerView.ViewHolder {
        View view;

        public _EMPTYViewHolder(View itemView) {
            super(itemView);
            // The inner container whose visibility follows isShowEmpty.
            view = itemView.findViewById(R.id.viewEmpty_LinearLayout);
        }
    }
}
