/*
 * A view holder that only wraps the footer item view and binds no fields.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View itemView) {
        super(itemView);
    }
}
