/*
 * Shows a list of color tiles as square buttons and turns a tap into the current paint color: the
 * tapped tile's color resource is resolved into GameState.paintColor, MainActivity's theme is
 * updated, and only that tile's selection layer is made visible. The context is cast to
 * MainActivity on every tap, so the adapter needs that activity as its context.
 */
package com.valdelia.kidsconstructiongame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private ArrayList<TileDrawable> items = new ArrayList<TileDrawable>();
    private final Context context;

    public ColorAdapter(Context context, ArrayList<TileDrawable> items) {
        // Copies the caller's entries into its own list, so later adds or removes on the caller's
        // list do not change what this adapter shows.
        this.items.addAll(items);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        TileDrawable item = items.get(position);
        holder.colorButton.setBackgroundDrawable(item.layerDrawable);
        // The position goes into the tag because the click listener is attached once per holder in
        // onCreateViewHolder; reading the tag at click time gives the item the recycled view
        // currently shows.
        holder.colorButton.setTag(position);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) viewGroup.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.row_layout, viewGroup, false);
        ColorViewHolder viewHolder = new ColorViewHolder(view);
        // Buttons take three quarters of the toolbar size with a tenth of that as margin, in
        // integer math: toolbarSize 80 gives 60 px and a 6 px margin.
        int size = 3 * GameState.toolbarSize / 4;
        int margin = size / 10;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        viewHolder.colorButton.setLayoutParams(params);
        final Button button = viewHolder.colorButton;
        viewHolder.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide the selection mark of every color, then show it on the chosen one
                for (TileDrawable item : items)
                    item.layerDrawable.getDrawable(1).setAlpha(0);

                int position = (Integer) button.getTag();
                TileDrawable tile = items.get(position);
                GameState.paintColor = context.getResources().getColor(tile.color);
                ((MainActivity) context).setColorTheme(tile.color);
                // When the eraser is active, picking a color also switches back to the default
                // tool so the new color is used at once.
                if (GameState.eraserSelected) {
                    ((MainActivity) context).selectDefaultTool();
                }
                tile.layerDrawable.getDrawable(1).setAlpha(255);
            }
        });

        return viewHolder;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder{
        private Button colorButton;

        public ColorViewHolder(View view) {
            super(view);
            this.colorButton = (Button) view.findViewById(R.id.color_button);
        }
    }
};
