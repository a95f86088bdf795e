/*
 * Binds the list of Radio objects to radio_list_row rows of a RecyclerView. Each row shows the
 * logo through Glide, the name, the band, the playing mark and the star. The star is handled by
 * bindFavourite, which RadioFragment shares. It changes the Radio object in place and stores the
 * mark through Utilities, so the change is kept across restarts and seen wherever the same object
 * is bound.
 */
package com.valdafen.radio.islam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valdafen.radio.islam.R;
import com.valdafen.radio.islam.pojo.Radio;
import com.valdafen.radio.islam.utils.Utilities;

import java.util.ArrayList;

/**
 * One row per station: logo, name, band, a mark on the playing station and a favourite star. A
 * null list is shown as an empty one.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
    private final Context context;
    /**
     * The list is held as given and not copied, so changes its owner makes appear after a notify
     * call. It may be null.
     */
    private final ArrayList<Radio> radioList;

    public ListAdapter(Context context, ArrayList<Radio> radioList) {
        this.context = context;
        this.radioList = radioList;
    }

    /**
     * Shows the station's star in ibFav; a tap flips the mark, stores it and shows the new star.
     * Used by the rows here and by RadioFragment.
     */
    static void bindFavourite(ImageButton ibFav, Radio radio) {
        // ic_star is shown for 1 and ic_star_border for any other value.
        ibFav.setImageResource(radio.getFav() == 1 ? R.drawable.ic_star : R.drawable.ic_star_border);
        ibFav.setOnClickListener(v -> {
            // The Radio object itself is flipped, so other views bound to the same object show the
            // new mark when they next bind.
            radio.setFav(radio.getFav() == 1 ? 0 : 1);
            new Utilities(v.getContext()).setFavourite(radio.getId(), radio.getFav() == 1);
            // Rebinding sets the new icon and a fresh listener, which reads the current mark at
            // the next tap.
            bindFavourite(ibFav, radio);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.radio_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Radio radio = radioList.get(position);
        holder.tvRadioName.setText(radio.getName());
        holder.tvRadioBand.setText(radio.getBand());
        // The common drawable is shown until the logo has loaded.
        Glide.with(context).load(radio.getLogo()).placeholder(R.drawable.common).into(holder.ivRadioLogo);
        // INVISIBLE rather than GONE keeps the mark's space, so the rows stay aligned.
        holder.ivPlaying.setVisibility(radio.getPlaying() == 1 ? View.VISIBLE : View.INVISIBLE);
        bindFavourite(holder.ibFav, radio);
    }

    @Override
    public int getItemCount() {
        return radioList == null ? 0 : radioList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvRadioName;
        final TextView tvRadioBand;
        final ImageView ivRadioLogo;
        final ImageView ivPlaying;
        final ImageButton ibFav;

        ViewHolder(View view) {
            super(view);
            tvRadioName = view.findViewById(R.id.tvRadioName);
            tvRadioBand = view.findViewById(R.id.tvRadioBand);
            ivRadioLogo = view.findViewById(R.id.ivRadioLogo);
            ivPlaying = view.findViewById(R.id.ivPlaying);
            ibFav = view.findViewById(R.id.ibFav);
        }
    }
}
