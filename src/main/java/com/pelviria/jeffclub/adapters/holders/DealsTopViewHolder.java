/*
 * Holds the single image view of the top row in a deals list, bound by ButterKnife from itemView
 * when the holder is constructed.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

public class DealsTopViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.dealsTopImageView)
    public ImageView dealsTopImageView;

    public DealsTopViewHolder(View itemView) {
        super(itemView);

        // Sets dealsTopImageView and throws if itemView lacks that id.
        ButterKnife.bind(this, itemView);
    }
}
