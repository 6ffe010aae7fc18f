/*
 * Supplies menu items, built by MenuUtils from a resource id, to a spinner-style widget. The
 * closed view is always the same top layout, while each drop-down row shows the item's name and
 * its optional image. Touching a drop-down row reports the row position to the callback given in
 * the constructor.
 */
package com.quabetro.izdorov.controller.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.other.MenuItemData;
import com.quabetro.izdorov.utils.MenuUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private Context context;
    private List<MenuItemData> menuData = new ArrayList<MenuItemData>();
    private SCallback onClickListener;

    public MenuAdapter(Context context, SCallback onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return menuData.size();
    }

    public void setDataArray(int valueResourceId) {
        // Replaces the current items with those built from the resource id. A null result leaves
        // the menu empty.
        List<MenuItemData> menuData = MenuUtils.getMenuData(valueResourceId);
        this.menuData.clear();
        if (menuData != null){
            for (MenuItemData menuItemData : menuData) {
                this.menuData.add(menuItemData);
            }
        }
    }
    @Override
    public MenuItemData getItem(int position) {
        return menuData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view on each call and ignores both position and convertView, so the
        // closed view looks the same whatever is selected.
        View view = View.inflate(context, R.layout.section_list_menu_top, null);
        return view;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View view = View.inflate(context, R.layout.section_list_menu, null);
        // The callback runs for every touch event on the row, not only a tap, and receives the
        // position boxed as an Integer. Returning false lets the widget still handle the touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onClickListener.run(new Integer(position));
                return false;
            }
        });
        if (position >= 0 ){
            ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
            MenuItemData menuItemData = getItem(position);
            ((TextView)view.findViewById(R.id.item_text)).setText(menuItemData.getName());
            // An image id of -1 marks an item without an image, and its image view is then removed
            // from the layout.
            if (menuItemData.getImageId() != -1){
                imageView.setImageResource(menuItemData.getImageId());
            } else    imageView.setVisibility(View.GONE);
        }
        return view;
    }
}
