/*
 * Holds the views of one store list row: a background View, distance, title, street and zip-city
 * texts, a CheckBox, a favorite image and a number text, all bound by id when the holder is
 * constructed.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class StoreViewHolder extends RecyclerView.ViewHolder{

    @BindView(R.id.itemStoreBackground)
    public View itemStoreBackground;
    @BindView(R.id.itemStoreDistance)
    public TextView itemStoreDistance;
    @BindView(R.id.itemStoreTitle)
    public TextView itemStoreTitle;
    @BindView(R.id.itemStoreStreet)
    public TextView itemStoreStreet;
    @BindView(R.id.itemStoreZipCity)
    public TextView itemStoreZipCity;
    /**
     * The field name differs from its id: the CheckBox is the view with id itemStoreRight.
     */
    @BindView(R.id.itemStoreRight)
    public CheckBox itemStoreCheckbox;
    @BindView(R.id.itemStoreFavoriteImageView)
    public ImageView itemStoreFavoriteImageView;
    @BindView(R.id.itemStoreNumberTextView)
    public TextView itemStoreNumberTextView;

    public StoreViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
