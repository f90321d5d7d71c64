/*
 * Renders one store's detail page as a single RecyclerView list in a fixed order: a title row, an
 * address row, one row per opening hour, an optional row for the special opening note, then one
 * row per edito. getItemCount, getItemViewType and the edito and day bind methods all work out row
 * offsets from the same store fields, so they must change together. The address row's buttons
 * forward clicks to the OnItemClick listener. That listener is read at bind time, so setListener
 * should be called before rows are bound.
 */
package com.pelviria.jeffclub.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.adapters.holders.StoreDetailAddressViewHolder;
import com.pelviria.jeffclub.adapters.holders.StoreDetailDayLegendViewHolder;
import com.pelviria.jeffclub.adapters.holders.StoreDetailDayViewHolder;
import com.pelviria.jeffclub.adapters.holders.StoreDetailEditoViewHolder;
import com.pelviria.jeffclub.adapters.holders.StoreDetailTitleViewHolder;
import com.pelviria.jeffclub.models.Edito;
import com.pelviria.jeffclub.models.OpeningHour;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.utils.PicassoUtils;

public class StoreDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view type values only need to be distinct. getItemViewType returns them and
     * onCreateViewHolder switches on them.
     */
    private static final int ITEM_VIEWTYPE_TITLE = 0;
    private static final int ITEM_VIEWTYPE_ADDRESS = 1;
    private static final int ITEM_VIEWTYPE_DAY = 2;
    private static final int ITEM_VIEWTYPE_DAY_LEGEND = 3;
    private static final int ITEM_VIEWTYPE_EDITO = 4;
    /**
     * Held by reference and read again on every count, view type and bind call.
     */
    private Store store;
    private OnItemClick listener;

    /**
     * Constuctor of the StoreDetailAdapter
     *
     * @param store the store which be used to inflate the adapter
     */
    public StoreDetailAdapter(@NonNull Store store) {
        this.store = store;
    }

    @Override
    public int getItemViewType(int position) {
        // Worked example: with 7 opening hours, a non-empty special note and 3 editos, position 0
        // is the title and 1 is the address. Positions 2 to 8 are days (size + 1 = 8), 9 is the
        // legend (size + 2), and 10 to 12 fall through to edito. With an empty note, position 9 is
        // already an edito.
        int viewType;
        if (position == 0) viewType = ITEM_VIEWTYPE_TITLE;
        else if (position == 1) viewType = ITEM_VIEWTYPE_ADDRESS;
        else if (store != null && store.getOpeningHours() != null && position >= 2 && position <= store.getOpeningHours().size() + 1)
            viewType = ITEM_VIEWTYPE_DAY;
        else if (store != null && position == (store.getOpeningHours() != null ? store.getOpeningHours().size() : 0) + 2 && !TextUtils.isEmpty(store.getOpeningSpecial()))
            viewType = ITEM_VIEWTYPE_DAY_LEGEND;
        else viewType = ITEM_VIEWTYPE_EDITO;
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        // Each view type has its own layout and holder class. An unknown type yields a null
        // holder.
        switch (viewType) {
            case ITEM_VIEWTYPE_TITLE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_store_detail_title, parent, false);
                holder = new StoreDetailTitleViewHolder(v);
                break;

            case ITEM_VIEWTYPE_ADDRESS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_store_detail_address, parent, false);
                holder = new StoreDetailAddressViewHolder(v);
                break;

            case ITEM_VIEWTYPE_DAY:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_store_detail_day, parent, false);
                holder = new StoreDetailDayViewHolder(v);
                break;

            case ITEM_VIEWTYPE_DAY_LEGEND:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_store_detail_day_legend, parent, false);
                holder = new StoreDetailDayLegendViewHolder(v);
                break;

            case ITEM_VIEWTYPE_EDITO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_store_detail_edito, parent, false);
                holder = new StoreDetailEditoViewHolder(v);
                break;
            default:
                holder = null;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by the holder's class, not the view type, so each holder class must match
        // exactly one type created in onCreateViewHolder.
        Context ctx = holder.itemView.getContext();
        if (holder instanceof StoreDetailTitleViewHolder) {
            onBindStoreDetailTitleViewHolder(ctx, (StoreDetailTitleViewHolder) holder, position);
        } else if (holder instanceof StoreDetailAddressViewHolder) {
            onBindStoreDetailAddressViewHolder(ctx, (StoreDetailAddressViewHolder) holder, position);
        } else if (holder instanceof StoreDetailDayViewHolder) {
            onBindStoreDetailDayViewHolder(ctx, (StoreDetailDayViewHolder) holder, position);
        } else if (holder instanceof StoreDetailDayLegendViewHolder) {
            onBindStoreDetailDayLegendViewHolder(ctx, (StoreDetailDayLegendViewHolder) holder, position);
        } else if (holder instanceof StoreDetailEditoViewHolder) {
            onBindStoreDetailEditoViewHolder(ctx, (StoreDetailEditoViewHolder) holder, position);
        }
    }

    private void onBindStoreDetailEditoViewHolder(Context ctx, @NonNull StoreDetailEditoViewHolder holder, int position) {
        // Position cursor to 2 (because there is the title and one address)
        int pos = 2;
        // The offset counts the same rows that come before editos in getItemViewType. With 7 hours
        // and a special note, pos is 10, so position 10 binds edito 0 and position 12 binds edito
        // 2.
        if (store.getOpeningHours() != null) pos += store.getOpeningHours().size();
        if (!TextUtils.isEmpty(store.getOpeningSpecial())) pos++;

        // Nothing is bound when there are no editos; getItemCount then adds no edito rows either.
        if (store.getEditos() != null && store.getEditos().size() > 0) {
            Edito edito = store.getEditos().get(position - pos);

            // The image is loaded through PicassoUtils only for a non-empty image string.
            // Otherwise it is hidden, so a reused holder does not show an image from another
            // edito.
            if (edito.getImage() != null && edito.getImage().length() > 0) {
                holder.storeDetailEditoImageView.setVisibility(View.VISIBLE);

                PicassoUtils.with(holder.itemView.getContext())
                        .load(edito.getImage())
                        .into(holder.storeDetailEditoImageView);
            } else {
                holder.storeDetailEditoImageView.setVisibility(View.GONE);
            }

            // An edito without content hides its whole row, whatever the image state set just
            // above.
            if (edito.getContent() == null || edito.getContent().length() == 0) {
                holder.itemView.setVisibility(View.GONE);
                holder.storeDetailEditoContent.setVisibility(View.GONE);
                holder.storeDetailEditoTitle.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.storeDetailEditoContent.setText(edito.getContent());
                holder.storeDetailEditoTitle.setText(edito.getTitle());

                // The divider is hidden under the final edito. The check uses equals, so any edito
                // equal to the last one also loses its divider.
                if (store.getEditos().get(store.getEditos().size() - 1).equals(edito))
                    holder.storeDetailEditoDivider.setVisibility(View.GONE);
                else holder.storeDetailEditoDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onBindStoreDetailDayLegendViewHolder(Context ctx, @NonNull StoreDetailDayLegendViewHolder holder, int position) {
        // Set the opening store special
        if (store.getOpeningSpecial() != null && store.getOpeningSpecial().length() > 0) {
            // Text and visibility are set only for a non-empty note; getItemViewType assigns this
            // row type only in that case.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.storeDetailDayLegend.setText(store.getOpeningSpecial());
        }
    }

    private void onBindStoreDetailDayViewHolder(Context ctx, @NonNull StoreDetailDayViewHolder holder, int position) {
        // Position cursor to 2
        final OpeningHour openingHour = store.getOpeningHours().get(position - 2);

        // Color the background
        if ((position) % 2 == 0) {
            // Colors alternate by absolute position, so the first day row (position 2) gets
            // dividerColor, the second gets white, and so on. Both branches set a color because
            // holders are reused.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(ctx, R.color.dividerColor));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(ctx, R.color.white));
        }

        holder.storeDetailDayLabel.setText(openingHour.getDay());
        holder.storeDetailDayMorning.setText(openingHour.getOpen());
        holder.storeDetailDayAfternoon.setText(openingHour.getClose());
    }

    private void onBindStoreDetailAddressViewHolder(Context ctx, @NonNull StoreDetailAddressViewHolder holder, int position) {
        // Handlers are attached only if a listener was set before binding. Each lambda captures
        // the bound position, so all three callbacks receive position 1 along with the store.
        if (listener != null) {
            holder.storeDetailAddressMapButton.setOnClickListener(view -> listener.onMapClickListener(holder.itemView, store, position));
            holder.storeDetailAddressCallButton.setOnClickListener(view -> listener.onCallClickListener(holder.itemView, store, position));
            holder.storeDetailAddressRouteButton.setOnClickListener(view -> listener.onRouteClickListener(holder.itemView, store, position));
        }

        // The call button and fax line are made visible only when their value is non-null. Their
        // text is built from the store_call and store_fax string resources with that value as the
        // argument.
        if (store.getPhone() != null) {
            holder.storeDetailAddressCallButton.setVisibility(View.VISIBLE);
            holder.storeDetailAddressCallButton.setText(ctx.getString(R.string.store_call, store.getPhone()));
        }

        // The store must have a non-null address, because its street and zip-city are read without
        // a check.
        holder.storeDetailAddressLine1.setText(store.getAddress().getStreet());
        holder.storeDetailAddressLine2.setText(store.getAddress().getZipCity());
        if (store.getFax() != null) {
            holder.storeDetailAddressLine3.setVisibility(View.VISIBLE);
            holder.storeDetailAddressLine3.setText(ctx.getString(R.string.store_fax, store.getFax()));
        }

    }

    private void onBindStoreDetailTitleViewHolder(Context ctx, @NonNull StoreDetailTitleViewHolder holder, int position) {
        holder.storeDetailTitle.setText(store.getName());
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        int count = 2; // Set the count to 2 (because there is the title and one address)
        if (store != null) {
            // This sum is the layout getItemViewType relies on: 7 hours, a special note and 3
            // editos give 2 + 7 + 1 + 3 = 13 rows. A null store still yields the 2 fixed rows.
            if (store.getOpeningHours() != null) count += store.getOpeningHours().size();
            if (!TextUtils.isEmpty(store.getOpeningSpecial())) count++;
            if (store.getEditos() != null) count += store.getEditos().size();
        }
        return count;
    }

    /**
     * Define the adapter OnItemClick listener
     *
     * @param listener the callback listener
     */
    public void setListener(OnItemClick listener) {
        // The listener is read when address rows are bound, so a change here only reaches rows
        // bound afterwards.
        this.listener = listener;
    }

    /**
     * Each callback receives the address row's view, the store and that row's position.
     */
    public interface OnItemClick {
        void onCallClickListener(View itemView, Store store, int position);

        void onMapClickListener(View itemView, Store store, int position);

        void onRouteClickListener(View itemView, Store store, int position);
    }
}
