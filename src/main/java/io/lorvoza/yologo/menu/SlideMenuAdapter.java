/*
 * Renders each TabOrMenuConfig of the drawer list as a row with an icon-font text and a title. The
 * base adapter gets the row layout and the holder through the two overrides, and each holder binds
 * its row by position from the shared list.
 */
package io.lorvoza.yologo.menu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.adapter.ItemRecycleViewHolder;
import com.braletor.eagle.base.model.TabOrMenuConfig;
import com.braletor.eagle.base.widget.IconFontTextView;

import io.lorvoza.yologo.R;

import java.util.List;

public class SlideMenuAdapter extends BasicRecycleViewAdapter<TabOrMenuConfig, SlideMenuAdapter.SlidemenuHolder>{

    public SlideMenuAdapter(Context context) {
        super(context);
    }

    /**
     * The list is raw-typed, but its items must be TabOrMenuConfig, since bindViewHolder reads
     * them as that type.
     */
    public SlideMenuAdapter(List mList, Context context) {
        super(mList, context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_slidemenu_item;
    }

    @Override
    protected SlidemenuHolder getItemViewHolder(View view) {
        return new SlidemenuHolder(view);
    }

    public class SlidemenuHolder extends ItemRecycleViewHolder {

        private TextView tv_menu;
        private IconFontTextView iv_menu;
        private LinearLayout ll_menu;

        /**
         * Views are looked up once per holder, so binding a recycled row only resets the two
         * texts.
         */
        public SlidemenuHolder(View itemView) {
            super(itemView);
            ll_menu = itemView.findViewById(R.id.ll_menu);
            iv_menu = itemView.findViewById(R.id.iv_menu);
            tv_menu = itemView.findViewById(R.id.tv_menu);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TabOrMenuConfig tabOrMenuConfig = mList.get(position);
            // The config's icon string is set as text on the IconFontTextView rather than loaded
            // as an image.
            iv_menu.setText(tabOrMenuConfig.getIcon());
            tv_menu.setText(tabOrMenuConfig.getTitle());
        }
    }
}
