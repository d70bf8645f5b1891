/*
 * Lists cache items in ListView rows with icon, name, formatted size and a check mark, using the
 * same row layout as the running-app list plus its size field. Rows are recycled through a
 * ViewHolder stored as the view tag, and the check state picks white or black text and the mark
 * drawable for both text fields. After clear is called, the flag stays set and every checked row
 * being bound starts the clear animation after position times 200 ms, so the animations run down
 * the list in turn.
 */
package com.selbera.baterry.free.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbera.baterry.free.R;
import com.selbera.baterry.free.item.ItemFileCache;

import java.util.List;

public class AdapterCache extends ArrayAdapter<ItemFileCache> {
    /**
     * Becomes true on the first clear call and is not reset here; it only affects checked rows.
     */
    private boolean clearApp;

    public AdapterCache(Context context, int resource, List<ItemFileCache> objects) {
        super(context, resource, objects);
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its four views looked up once, then kept in the tag so
        // rebinding a recycled row reads them back instead of searching again.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_app_running, parent, false);
            viewHolder.imIcon = (ImageView) convertView.findViewById(R.id.im_icon);
            viewHolder.imCheck = (ImageView) convertView.findViewById(R.id.im_check);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvSize = (TextView) convertView.findViewById(R.id.tv_size_item);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ItemFileCache item = getItem(position);
        // A null item leaves the row showing what it last held.
        if (item != null) {
            viewHolder.imIcon.setImageDrawable(item.getIcon());
            viewHolder.tvName.setText(item.getName());
            // Formatter.formatFileSize turns the byte count into a short localized string with a
            // unit such as kB or MB.
            viewHolder.tvSize.setText(Formatter.formatFileSize(getContext(), item.getSize()));

            // Colours and mark are set in both branches, since a recycled row may come in with the
            // opposite state.
            if (item.isCheck()) {
                viewHolder.tvName.setTextColor(0xffffffff);
                viewHolder.tvSize.setTextColor(0xffffffff);
                viewHolder.imCheck.setImageResource(R.drawable.ic_check);
                if (clearApp) {
                    final View finalConvertView = convertView;
                    Handler handler = new Handler();
                    // The row view captured here is animated after position times 200 ms, so the
                    // row at position 2 starts at 400 ms and position 0 at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalConvertView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_clear_app));
                        }
                    }, position * 200);
                }
            } else {
                viewHolder.tvName.setTextColor(0xff000000);
                viewHolder.tvSize.setTextColor(0xff000000);
                viewHolder.imCheck.setImageResource(R.drawable.ic_not_check);
            }
        }
        return convertView;
    }

    /**
     * Leaves the items in place rather than emptying the adapter as ArrayAdapter.clear would;
     * setting clearApp and notifying makes the checked rows play the clear animation when rebound.
     */
    @Override
    public void clear() {
        clearApp = true;
        notifyDataSetChanged();
    }

    /**
     * Holds the looked-up views of one row, including the size text.
     */
    private class ViewHolder {
        ImageView imIcon;
        ImageView imCheck;
        TextView tvName;
        TextView tvSize;
    }
}
