/*
 * Binds running-app items to rows of a ListView, showing each item's icon, its name and a checked
 * or unchecked mark. getView reuses inflated rows through a ViewHolder kept as the row tag, and
 * colours each row by the item's check state. Calling clear sets a flag that then stays set, and
 * the redraw it triggers makes every checked row being bound run the clear animation, each one
 * delayed by its position times 200 ms so the rows go one after another.
 */
package com.selbera.baterry.free.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbera.baterry.free.R;
import com.selbera.baterry.free.item.ItemApp;

import java.util.List;

public class AdapterAppRunning extends ArrayAdapter<ItemApp> {
    /**
     * Set by clear and never reset in this class; while it is true, every bind of a checked row
     * schedules the clear animation.
     */
    private boolean clearApp;

    public AdapterAppRunning(Context context, int resource, List<ItemApp> objects) {
        super(context, resource, objects);
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // With no row to recycle, the layout is inflated and its views are looked up once and
        // cached in the tag; recycled rows read them back from the tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_app_running, parent, false);
            viewHolder.imIcon = (ImageView) convertView.findViewById(R.id.im_icon);
            viewHolder.imCheck = (ImageView) convertView.findViewById(R.id.im_check);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ItemApp item = getItem(position);

        // For a null item the row keeps whatever a recycled view last showed.
        if (item != null) {
            viewHolder.imIcon.setImageDrawable(item.getIcon());
            viewHolder.tvName.setText(item.getName());

            // Both branches set the text colour and the mark because a recycled row may still
            // carry the other state.
            if (item.isCheck()) {
                viewHolder.tvName.setTextColor(0xffffffff);
                viewHolder.imCheck.setImageResource(R.drawable.ic_check);
                if (clearApp) {
                    final View finalConvertView = convertView;
                    Handler handler = new Handler();
                    // The delay grows with position, so rows 0, 1 and 3 start at 0, 200 and 600
                    // ms; the Runnable animates the row view captured at this bind, even if that
                    // view is rebound before it runs.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalConvertView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_clear_app));
                        }
                    }, position*200);
                }
            } else {
                viewHolder.tvName.setTextColor(0xff000000);
                viewHolder.imCheck.setImageResource(R.drawable.ic_not_check);
            }
        }
        return convertView;
    }

    /**
     * Unlike ArrayAdapter.clear, this keeps the items; it only sets clearApp and calls
     * notifyDataSetChanged, so the list rebinds its rows and the checked ones animate.
     */
    @Override
    public void clear() {
        clearApp = true;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView imIcon;
        ImageView imCheck;
        TextView tvName;
    }
}
