/*
 * A view holder that only wraps the header item view and binds no fields.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
