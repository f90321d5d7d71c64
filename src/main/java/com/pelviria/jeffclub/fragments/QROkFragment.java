package com.pelviria.jeffclub.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

/**
 * Success twin of QRErrorFragment: an image, a title and a text, as its layout sets them. No
 * screen shows it yet.
 */
public class QROkFragment extends Fragment {

    @BindView(R.id.qrOKImageView)
    ImageView qrOKImageView;

    @BindView(R.id.qrOKTitle)
    TextView qrOKTitle;

    @BindView(R.id.qrOKContent)
    TextView qrOKContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_qr_ok, container, false);
        ButterKnife.bind(this, rootview);
        return rootview;
    }
}
