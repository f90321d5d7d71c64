/*
 * Holds the views of one store detail Edito row: a title TextView, an ImageView, a content
 * TextView and a plain divider View, all bound by id when the holder is built.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class StoreDetailEditoViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.storeDetailEditoTitle)
    public TextView storeDetailEditoTitle;
    @BindView(R.id.storeDetailEditoImageView)
    public ImageView storeDetailEditoImageView;
    @BindView(R.id.storeDetailEditoContent)
    public TextView storeDetailEditoContent;
    @BindView(R.id.storeDetailEditoDivider)
    public View storeDetailEditoDivider;

    public StoreDetailEditoViewHolder(View view) {
        super(view);
        // Because the lookups run in the constructor, each holder resolves its views once rather
        // than on every bind.
        ButterKnife.bind(this, view);
    }
}
