/*
 * Shows app-usage entries in ListView rows built from the running-app row layout, with icon, name
 * and a percentage. The layout's check image is hidden and its size field holds the percentage,
 * and all text is drawn white. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.selbera.baterry.free.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbera.baterry.free.R;
import com.selbera.baterry.free.item.ItemAppUse;

import java.util.List;

public class AdapterListAppUse extends ArrayAdapter<ItemAppUse> {
    public AdapterListAppUse(Context context, int resource, List<ItemAppUse> objects) {
        super(context, resource, objects);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up the views only when no row is being recycled; otherwise the cached
        // holder is read back from the tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_app_running, parent, false);
            viewHolder.imIcon = (ImageView) convertView.findViewById(R.id.im_icon);
            // The layout's check image is kept as imNext and hidden on every bind, since this list
            // shows no selection.
            viewHolder.imNext = (ImageView) convertView.findViewById(R.id.im_check);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvPer = (TextView) convertView.findViewById(R.id.tv_size_item);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ItemAppUse item = getItem(position);

        // A null item leaves the recycled row's old contents in place.
        if (item != null) {
            viewHolder.imIcon.setImageDrawable(item.getIcon());
            viewHolder.tvName.setText(item.getName());
            // The percentage is built by appending a percent sign to getPer and trimming leading
            // and trailing whitespace from the result.
            viewHolder.tvPer.setText((item.getPer()+"%").trim());
            // Both colours are set on every bind so all rows look the same whatever view they were
            // recycled from.
            viewHolder.tvPer.setTextColor(0xffffffff);
            viewHolder.tvName.setTextColor(0xffffffff);
            viewHolder.imNext.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the icon, hidden image and two text views of a row.
     */
    private class ViewHolder {
        private ImageView imIcon;
        private ImageView imNext;
        private TextView tvName;
        private TextView tvPer;
    }
}
