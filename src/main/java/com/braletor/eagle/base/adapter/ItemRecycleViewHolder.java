/*
 * Base holder for content rows: it keeps the inflated row view so BasicRecycleViewAdapter can
 * attach click listeners to it, and it leaves filling the row to subclasses through
 * bindViewHolder.
 */
package com.braletor.eagle.base.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 说明：列表子项ViewHolder基类
 */
public abstract class ItemRecycleViewHolder<T> extends RecyclerView.ViewHolder {

    private View mView;

    /**
     * 构造函数
     */
    public ItemRecycleViewHolder(View v) {
        super(v);
        mView = v;
    }

    /**
     * 提供子项View给继承类
     */
    public View getItemRecycleView() {
        return mView;
    }

    /**
     * 子项在被呈现时数据被设置
     */
    public abstract void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);
}
