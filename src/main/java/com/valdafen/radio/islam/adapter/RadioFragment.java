/*
 * Builds one pager page from a Radio passed in the fragment's arguments. The arguments let the
 * FragmentManager recreate the page after a state restore, when it uses the no-argument
 * constructor. The star uses the same bindFavourite as the list rows, so starring a station here
 * is stored the same way.
 */
package com.valdafen.radio.islam.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.valdafen.radio.islam.R;
import com.valdafen.radio.islam.pojo.Radio;

/**
 * One pager page: the station's logo, name, band and favourite star. The station comes in the
 * arguments.
 */
public class RadioFragment extends Fragment {
    private static final String ARG_RADIO = "radio";

    public static RadioFragment newInstance(Radio radio) {
        RadioFragment fragment = new RadioFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RADIO, radio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);
        // Arguments are set only by newInstance, so a RadioFragment built any other way has none
        // to read here.
        Radio radio = getArguments().getParcelable(ARG_RADIO);
        ((TextView) view.findViewById(R.id.tvName)).setText(radio.getName());
        ((TextView) view.findViewById(R.id.tvBand)).setText(radio.getBand());
        Glide.with(this).load(radio.getLogo()).placeholder(R.drawable.common)
                .into((ImageView) view.findViewById(R.id.ivLogo));
        ListAdapter.bindFavourite(view.findViewById(R.id.ibFav), radio);
        return view;
    }
}
