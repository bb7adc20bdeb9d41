/*
 * ListView-style adapter for a popup menu. Each RightMenu becomes one row from pop_right_menu,
 * showing its icon text in an IconFontTextView and its title in a TextView. Rows are recycled
 * through convertView, with the looked-up child views cached in a tag holder so findViewById runs
 * only when a row is first inflated.
 */
package com.braletor.eagle.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.widget.IconFontTextView;

import java.util.List;

public class OptionMenuPopAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<RightMenu> dataList;

    public OptionMenuPopAdapter(Context context, List<RightMenu> appMenus) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.dataList = appMenus;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RightMenu getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.pop_right_menu, null);
            holder = new ViewHolder(convertView);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.dsc = convertView.findViewById(R.id.dsc);
            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder stored when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        RightMenu rightMenu = dataList.get(position);
        holder.icon.setText(rightMenu.getIcon());
        holder.dsc.setText(rightMenu.getTitle());
        return convertView;
    }

    static class ViewHolder extends com.braletor.eagle.base.view.ViewHolder {
        IconFontTextView icon;
        TextView dsc;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
