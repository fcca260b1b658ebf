/*
 * Feeds a RecyclerView with the drawables of a TypedArray, one ImageView item per entry, and
 * frames the item at selectedPosition with a gray background and 1-pixel padding so the gray shows
 * as a border. The owning screen registers one click listener, which createHolder attaches to each
 * inflated item; after a click the owner calls setSelectedPosition and then asks for a rebind so
 * the frame moves.
 */
package com.evberen.pantalla.rota.broma;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageAdapter extends RecyclerView.Adapter {

    private LayoutInflater layoutInflater;
    private int selectedPosition;
    private View.OnClickListener clickListener;
    private Context context;
    /**
     * Both the item count and each bound image come from this array, so position n always shows
     * the drawable at index n.
     */
    TypedArray images;

    @Override
    public int getItemCount() {
        return images.length();
    }

    public ImageAdapter(final Context context, final TypedArray images, final int pos) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = pos;
        this.images = images;
        this.context = context;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView thumbnail;

        public ImageViewHolder (View itemView)
        {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imagenpantallaitem);
            // CENTER_INSIDE shrinks a large image to fit the item but never enlarges a small one.
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageViewHolder)holder, position);
    }

    public void setOnItemClickListener(View.OnClickListener listener)
    {
        this.clickListener = listener;
    }

    public void bindHolder(ImageViewHolder holder, int position)
    {
        Log.d("analisis posicion::: ", String.valueOf(position));
        holder.thumbnail.setImageDrawable(images.getDrawable(position));

        // Both branches set padding and background because holders are recycled; without the else
        // a reused view would keep the gray frame of an earlier selected item.
        if (position == this.selectedPosition)
        {
            holder.thumbnail.setPadding(1,1,1,1);
            holder.thumbnail.setBackgroundColor(Color.GRAY);
        }
        else
        {
            holder.thumbnail.setPadding(0,0,0,0);
            holder.thumbnail.setBackgroundColor(Color.WHITE);
        }
    }

    public ImageViewHolder createHolder(final ViewGroup parent, final int viewType) {
        final View view = layoutInflater.inflate(R.layout.listitem, null);
        // The listener is read when the holder is created, so holders made before
        // setOnItemClickListener keep whatever listener was set then, possibly null.
        view.setOnClickListener(this.clickListener);
        return new ImageViewHolder(view);
    }

    public void setSelectedPosition(int position)
    {
        // Only stores the index; items are not redrawn until the caller notifies the adapter.
        this.selectedPosition = position;
    }
}
