/*
 * Lists stores in a RecyclerView, one row per store, with a footer row after the last store when
 * in editing mode and the list is non-empty. Each store row shows the name, address, an optional
 * distance from the user's location, a favorite marker and a running number. In editing mode,
 * tapping a row reports it through onStoreChecked and moves a single selection, refreshing the old
 * and new rows. Otherwise clicks and long clicks are forwarded. The attached RecyclerView is kept
 * so change notifications are sent only while attached and not computing a layout.
 */
package com.pelviria.jeffclub.adapters;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.adapters.holders.FooterViewHolder;
import com.pelviria.jeffclub.adapters.holders.HeaderViewHolder;
import com.pelviria.jeffclub.adapters.holders.StoreViewHolder;
import com.pelviria.jeffclub.models.Store;

import java.util.ArrayList;
import java.util.Locale;

public class StoreRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEWTYPE_STORE = 0;
    private static final int ITEM_VIEWTYPE_HEADER = 1;
    private static final int ITEM_VIEWTYPE_FOOTER = 2;

    /**
     * Held by reference; rows read their store from it at bind time.
     */
    private final ArrayList<Store> stores;
    private final boolean isEditingMode;
    /**
     * Also seeds the initial selection and shifts the row numbering in onBindStoreViewHolder.
     */
    private final Store favoriteStore;

    /**
     * Compared with equals and found with indexOf, so an equal but distinct instance still selects
     * a listed store.
     */
    private Store selectedStore;
    /**
     * Set on attach and cleared on detach. While null, change notifications are skipped.
     */
    private RecyclerView recyclerView;
    private LatLng userLatLng;

    private OnItemClick listener;

    /**
     * Constuctor of the StoreRecyclerAdapter
     *
     * @param stores        The list of store to display
     * @param isEditingMode The boolean specifying the edit store view
     * @param favoriteStore The favorite store
     */
    public StoreRecyclerAdapter(@NonNull ArrayList<Store> stores, boolean isEditingMode, Store favoriteStore) {
        this.stores = stores;
        this.isEditingMode = isEditingMode;
        this.favoriteStore = favoriteStore;
        // A favorite starts out selected, so in editing mode its row is first shown checked and
        // highlighted.
        if (favoriteStore != null) this.selectedStore = favoriteStore;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The footer sits only at position size. For example, 5 stores in editing mode give stores
        // at 0 to 4 and the footer at 5, matching getItemCount's 6.
        if (stores.size() > 0 && position == stores.size() && isEditingMode)
            viewType = ITEM_VIEWTYPE_FOOTER;
        else viewType = ITEM_VIEWTYPE_STORE;

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        // Each view type maps to its own layout and holder class; an unknown type yields a null
        // holder.
        switch (viewType) {
            case ITEM_VIEWTYPE_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;

            case ITEM_VIEWTYPE_FOOTER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_footer, parent, false);
                holder = new FooterViewHolder(v);
                break;

            case ITEM_VIEWTYPE_STORE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_store, parent, false);
                holder = new StoreViewHolder(v);
                break;

            default:
                holder = null;
                break;
        }

        return holder;
    }

    /**
     * Footer holders match neither branch below and keep their layout as inflated.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Change the type of ViewHolder
        if (holder instanceof StoreViewHolder) {
            // Bind the store in the view
            final Store store = stores.get(position);
            onBindStoreViewHolder((StoreViewHolder) holder, store, position);
        } else if (holder instanceof HeaderViewHolder) {
            onBindHeaderViewHolder((HeaderViewHolder) holder);
        }
    }

    private void onBindHeaderViewHolder(@NonNull HeaderViewHolder holder) {
        if (listener != null) {
            // Click and long click both report a header click; the long click returns true so the
            // event is consumed.
            holder.itemView.setOnClickListener(view -> listener.onHeaderClickListener(holder.itemView));
            holder.itemView.setOnLongClickListener(view -> {
                listener.onHeaderClickListener(holder.itemView);
                return true;
            });
        }
    }

    private void onBindStoreViewHolder(@NonNull StoreViewHolder holder, Store store, int position) {
        if (store != null) {
            // Attach the click listener on the view
            if (listener != null) {
                if (isEditingMode) {
                    holder.itemView.setOnClickListener(view -> {
                        listener.onStoreChecked(holder.itemView, store, position);

                        // The old selected row is refreshed before the field changes, so its
                        // rebind clears its checkbox and highlight. onStoreChecked runs first, so
                        // getSelectedStore still returns the previous store inside that callback.
                        if (selectedStore != null) {
                            final int selectedItemPosition = stores.indexOf(selectedStore);
                            // RecyclerView rejects adapter change notifications while computing a
                            // layout, so the refresh is skipped in that state; selectedStore is
                            // still updated below.
                            if (recyclerView != null && !recyclerView.isComputingLayout())
                                notifyItemChanged(selectedItemPosition);
                        }

                        selectedStore = store;

                        if (recyclerView != null && !recyclerView.isComputingLayout())
                            notifyItemChanged(position);
                    });
                    // Editing mode has no long-click action.
                    holder.itemView.setOnLongClickListener(null);
                    // Touching the checkbox goes through the row's click path, once, when the
                    // finger lifts. Its checked state is then set only by the rebind.
                    holder.itemStoreCheckbox.setOnTouchListener((view, event) ->
                            event.getAction() != MotionEvent.ACTION_UP || holder.itemView.performClick());
                } else {
                    // Outside editing mode, click and long click forward to the listener with the
                    // position captured at bind time, and the checkbox touch handler is removed.
                    holder.itemView.setOnClickListener(view -> listener.onItemClickListener(holder.itemView, store, position));
                    holder.itemStoreCheckbox.setOnTouchListener(null);
                    holder.itemView.setOnLongClickListener(view -> {
                        listener.onItemLongClickListener(holder.itemView, store, position);
                        return true;
                    });
                }
            }

            // Display the distance between the user and the store
            if (userLatLng != null && store.getCoordinates() != null &&
                    (store.getCoordinates().getLatitude() != 0 || store.getCoordinates().getLongitude() != 0)) {
                final LatLng storeLatLng = new LatLng(store.getCoordinates().getLatitude(), store.getCoordinates().getLongitude());
                // computeDistanceBetween returns meters, so dividing by 1000 gives kilometers. For
                // example, 2345 m becomes 2.345 and displays as 2.3, with the default locale's
                // decimal separator. Coordinates of exactly 0,0 are treated as missing.
                double distanceInKm = SphericalUtil.computeDistanceBetween(userLatLng, storeLatLng) / 1000;

                holder.itemStoreDistance.setText(String.format(Locale.getDefault(), "%.1f", distanceInKm));
            } else {
                // Cleared explicitly so a reused row does not keep another store's distance.
                holder.itemStoreDistance.setText(null);
            }

            // Default background color
            holder.itemStoreBackground.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));

            // Display the favorite store
            holder.itemStoreFavoriteImageView.setVisibility(View.GONE);
            // The marker is hidden first, then shown only for a store equal to the favorite.
            if (favoriteStore != null && store.equals(favoriteStore))
                holder.itemStoreFavoriteImageView.setVisibility(View.VISIBLE);

            // Set the number of store for this item
            holder.itemStoreNumberTextView.setText(String.valueOf((favoriteStore != null ? position : position + 1)));

            // Reset on every bind because holders are reused. Only editing mode enables the box,
            // and only the selected store is checked and highlighted.
            holder.itemStoreCheckbox.setChecked(false);
            holder.itemStoreCheckbox.setEnabled(false);
            if (isEditingMode) {
                holder.itemStoreCheckbox.setEnabled(true);

                if (selectedStore != null && selectedStore.equals(store)) {
                    // Highlight the selected store
                    holder.itemStoreCheckbox.setChecked(true);
                    holder.itemStoreBackground.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.selected_item_background));
                }

            }

            holder.itemStoreTitle.setText(store.getName());
            // The store must have a non-null address; street, zip code and city are read without a
            // check.
            holder.itemStoreStreet.setText(store.getAddress().getStreet());
            holder.itemStoreZipCity.setText(String.format(Locale.getDefault(),
                    "%s %s",
                    store.getAddress().getZipcode(),
                    store.getAddress().getCity()));
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // A null or empty list gives 0 rows, with no footer even in editing mode.
        if (stores != null && stores.size() > 0) {
            size += stores.size();

            if (isEditingMode)
                // Add one for the footer
                size++;
        }

        return size;
    }

    /**
     * Define the adapter OnItemClick listener
     *
     * @param listener the callback listener
     */
    public void setListener(OnItemClick listener) {
        // The listener is read at bind time, so rows bound before this call keep their earlier
        // handlers.
        this.listener = listener;
    }

    /**
     * The LatLng objet defines the location of the user.
     * It is used to display the distance to each store
     *
     * @param latLng the user position
     */
    public void setUserLatLng(LatLng latLng) {
        // No refresh happens here; the new location only appears as rows are bound again.
        this.userLatLng = latLng;
    }

    public LatLng getUserLatLng() {
        return this.userLatLng;
    }

    public Store getSelectedStore() {
        return this.selectedStore;
    }

    public void setSelectedStore(Store store) {
        // Rebinds every row when attached and not computing a layout. Otherwise only the field
        // changes, and rows pick it up at their next bind.
        this.selectedStore = store;

        if (recyclerView != null && !recyclerView.isComputingLayout())
            notifyDataSetChanged();
    }

    /**
     * onStoreChecked fires before the adapter moves its selection to the tapped store.
     */
    public interface OnItemClick {
        void onItemClickListener(View itemView, Store store, int position);

        void onItemLongClickListener(View itemView, Store store, int position);

        void onStoreChecked(View itemView, Store store, int position);

        void onHeaderClickListener(View itemView);
    }
}
