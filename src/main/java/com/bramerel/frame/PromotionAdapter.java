/*
 * Binds a list of FrameItem entries to an adapter view, showing each entry's thumbnail through
 * DimensionUtils.displayImage and its title in a reused promotional_item_row layout.
 */
package com.bramerel.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valremex.photo.frames.R;

import helper.DimensionUtils;
import helper.DimensionUtils.FrameItem;

import java.util.List;
import java.util.Random;

public class PromotionAdapter extends BaseAdapter {

    private Context context;
    private List<FrameItem> items;
    private Random random = new Random();
    private Animation shakeAnimation;

    private int itemSize = 200;

    @Override
    public Object getItem(int position) {
        return getPromotion(position);
    }

    public PromotionAdapter(Context context, List<FrameItem> items) {
        this.context = context;
        this.items = items;
        this.shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * getItem delegates here; a position outside the list throws from List.get.
     */
    public FrameItem getPromotion(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are offset by the list size plus one: with 5 items, position 0 gets id 6 and
        // position 4 gets id 10.
        return (position + items.size() + 1L);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // A new row is inflated only when no view is handed back for reuse. The ViewHolder stored
        // in the row's tag avoids repeating the findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.promotional_item_row, null);
            holder = new ViewHolder();
            holder.textView = view.findViewById(R.id.text_view);
            holder.imageView = view.findViewById(R.id.image_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DimensionUtils.displayImage(items.get(position).thumbUrl,holder.imageView);
        // Concatenating with an empty string shows a null title as the text "null" instead of
        // throwing.
        holder.textView.setText("" + items.get(position).title);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }


}
