/*
 * Fills the must-app grid with one cell per SelectableApp, showing its icon, its name and a check
 * mark that reflects its selected flag. setItems keeps the caller's list itself. The dialog
 * therefore toggles flags in place and then calls notifyDataSetChanged to redraw.
 */
package com.evralio.market.mustapp;

import com.facebook.common.util.UriUtil;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.market.mode.App;
import com.yyp.market.R;

import java.util.List;

public class MustAppAdapter extends BaseAdapter {
    private Activity activity;
    private List<SelectableApp> items;

    public MustAppAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<SelectableApp> items) {
        this.items = items;
    }


    @Override
    public int getCount() {
        // A null list, before setItems is called, shows an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells reuse the holder stored in their tag, which avoids repeated findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_must_app, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.install_check);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.app_item);

            convertView.setTag(holder);
            // A non-clickable check mark lets taps fall through to the grid's item click listener.
            holder.checkIcon.setClickable(false);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SelectableApp wrapper = items.get(position);
        App app = wrapper.app;

        // A null icon string becomes a null URI rather than an exception.
        holder.icon.setImageURI(UriUtil.parseUriOrNull(app.icon));
        holder.title.setText(app.title);
        // The selected flag drives the check mark's selected drawable state.
        holder.checkIcon.setSelected(wrapper.selected);

        return convertView;
    }

    private static class ViewHolder {
        ImageView checkIcon;
        ImageView icon;
        TextView title;
        RelativeLayout rootLayout;
    }
}
