/*
 * Feeds a grid view with one white ImageView for each entry of GameState.cardImageIds. Cells are
 * sized from the screen width for two columns with a 2:3 width-to-height ratio. Recycled views
 * reuse the ViewHolder stored in their tag, and Picasso loads the drawable for the current
 * position on every bind.
 */
package com.valdelia.kidsconstructiongame;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageGridAdapter extends BaseAdapter {
    private Context context;


    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Positions map straight onto cardImageIds indexes.
        return GameState.cardImageIds.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or stable ids are exposed; callers get nothing beyond the view.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Example with screenWidth 1080: cell 540, padding 27, width 513, height 513 * 3 / 2 =
            // 769 after integer division.
            int nColumns = 2;
            int iGridItemDimension = GameState.screenWidth / nColumns;
            int padding = GameState.screenWidth / 40;
            int actualSize = iGridItemDimension - padding;
            int imageHeight = actualSize * 3 / 2;
            ImageView imageView = new ImageView(context);
            holder = new ViewHolder();
            holder.imageView = imageView;
            imageView.setLayoutParams(new AbsListView.LayoutParams(actualSize, imageHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundColor(Color.WHITE);
            convertView = imageView;
            // The tag carries the holder, so the else branch can fetch the ImageView without a
            // lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Ładowanie obrazu za pomocą Picasso
        Picasso.get().load(GameState.cardImageIds[position])
                .into(holder.imageView);

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
    }
}
