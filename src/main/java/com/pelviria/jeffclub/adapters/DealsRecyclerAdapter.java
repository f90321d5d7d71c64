/*
 * Renders a list of Events as a header image row followed by one row per event. A permanent-deals
 * header row is inserted just before the first event whose deal is permanent. Rows before that
 * header map to list index position − 1, and rows after it to position − 2. Every event from
 * permanentIndex onward uses the permanent layout. permanentIndex must be recomputed whenever the
 * list changes, which refresh does before notifying. Deal row clicks go to
 * DealDetailAdapterListener with the event and the adapter position.
 */
package com.pelviria.jeffclub.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.adapters.holders.DealsDealViewHolder;
import com.pelviria.jeffclub.adapters.holders.DealsPermanentDealViewHolder;
import com.pelviria.jeffclub.adapters.holders.DealsPermanentHeaderViewHolder;
import com.pelviria.jeffclub.adapters.holders.DealsTopViewHolder;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.utils.PicassoUtils;

import java.util.ArrayList;

public class DealsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_VIEWTYPE_TOP = 0;
    private static final int ITEM_VIEWTYPE_DEAL = 1;
    private static final int ITEM_VIEWTYPE_PERMANENT_HEADER = 2;
    private static final int ITEM_VIEWTYPE_PERMANENT_DEAL = 3;

    /**
     * The caller's list is kept by reference, so changes made to it show up after refresh.
     */
    private final ArrayList<Event> presentations;
    private DealDetailAdapterListener listener;
    /**
     * Index in presentations of the first event whose deal has a permanent part, or -1 if there is
     * none.
     */
    private int permanentIndex;

    public DealsRecyclerAdapter(ArrayList<Event> presentations) {
        this.presentations = presentations;
        updatePermanentDealPosition();
    }

    public void setListener(DealDetailAdapterListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        updatePermanentDealPosition();
        notifyDataSetChanged();
    }

    /**
     * Example with permanentIndex 3: positions 1–3 are regular deals, position 4 is the permanent
     * header, and positions 5 and up are permanent rows. With -1, every row after 0 is a regular
     * deal.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = ITEM_VIEWTYPE_TOP;

        if (position == 0) {
            viewType = ITEM_VIEWTYPE_TOP;
        } else if (permanentIndex == -1 || position < permanentIndex + 1) {
            viewType = ITEM_VIEWTYPE_DEAL;
        } else if (position == permanentIndex + 1) {
            viewType = ITEM_VIEWTYPE_PERMANENT_HEADER;
        } else {
            viewType = ITEM_VIEWTYPE_PERMANENT_DEAL;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case ITEM_VIEWTYPE_TOP:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_deals_deal_top, parent, false);
                viewHolder = new DealsTopViewHolder(view);
                break;
            case ITEM_VIEWTYPE_DEAL:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_deals_deal, parent, false);
                viewHolder = new DealsDealViewHolder(view);
                break;
            case ITEM_VIEWTYPE_PERMANENT_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_deals_permanent_header, parent, false);
                viewHolder = new DealsPermanentHeaderViewHolder(view);
                break;
            case ITEM_VIEWTYPE_PERMANENT_DEAL:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_deals_permanent, parent, false);
                viewHolder = new DealsPermanentDealViewHolder(view);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Context context = holder.itemView.getContext();

        if (holder instanceof DealsTopViewHolder) {
            onBindDealsTopViewHolder(context, (DealsTopViewHolder) holder, position);
        } else if (holder instanceof DealsDealViewHolder) {
            onBindDealsDealViewHolder(context, (DealsDealViewHolder) holder, position);
        } else if (holder instanceof DealsPermanentHeaderViewHolder) {
            onBindDealsPermanentHeaderViewHolder(context, (DealsPermanentHeaderViewHolder) holder, position);
        } else if (holder instanceof DealsPermanentDealViewHolder) {
            onBindDealsPermanentDealViewHolder(context, (DealsPermanentDealViewHolder) holder, position);
        }
    }

    private void onBindDealsTopViewHolder(Context context, DealsTopViewHolder holder, int position) {
        PicassoUtils.with(context)
                .load(R.drawable.deal_header)
                .into(holder.dealsTopImageView);
    }

    private void onBindDealsDealViewHolder(Context context, DealsDealViewHolder holder, int position) {
        // Position 1 is index 0, because the top row takes position 0.
        Event presentation = presentations.get(position - 1);
        if (listener != null) {
            holder.itemView.setOnClickListener(view -> {
                listener.onClick(holder.itemView, presentation, position);
            });
        }

        holder.dealsDealTitleTextView.setText(presentation.getDeal().getListTitle());
        holder.dealsDealSubtitle.setText(presentation.getDeal().getListSubtitle());
    }

    /**
     * The header takes its image and its optional background colour from the first permanent
     * event. The colour string is parsed with Color.parseColor.
     */
    private void onBindDealsPermanentHeaderViewHolder(Context context, DealsPermanentHeaderViewHolder holder, int position) {
        if (permanentIndex != -1) {
            Event presentation = presentations.get(permanentIndex);

            PicassoUtils.with(context)
                    .load(presentation.getDeal().getPermanent().getListImage())
                    .into(holder.imageDealPermanent);
            if (presentation.getDeal().getPermanent().getBackgroundColor() != null) {
                holder.dealsPermanentListItem.setBackgroundColor(Color.parseColor(presentation.getDeal().getPermanent().getBackgroundColor()));
            }
        }
    }

    /**
     * Subtracts 2 for the top row and the header row. With permanentIndex 3, position 5 reads
     * index 3.
     */
    private void onBindDealsPermanentDealViewHolder(Context context, DealsPermanentDealViewHolder holder, int position) {
        Event presentation = presentations.get(position - 2);

        if (listener != null) {
            holder.dealsDealClick.setOnClickListener(view -> {
                listener.onClick(holder.dealsDealClick, presentation, position);
            });
        }

        holder.dealDetailTitle.setText(presentation.getDeal().getListTitle());
        if (presentation.getDeal().getPermanent().getBackgroundColor() != null) {
            holder.dealsDealLayout.setBackgroundColor(Color.parseColor(presentation.getDeal().getPermanent().getBackgroundColor()));
        } else {
            // Reset to transparent when no colour is given, so a recycled holder does not keep
            // another deal's colour.
            holder.dealsDealLayout.setBackgroundColor(0x00FFFFFF);
        }
        holder.dealDetailTitle.setAlpha(1f);
        holder.arrow.setAlpha(1f);
    }

    /**
     * One top row, plus one header row if a permanent deal exists, plus one row per event. For
     * example, 5 events with a permanent deal give 7 rows, and a null list gives 0.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (presentations != null) {
            itemCount++;
            if (permanentIndex != -1) {
                itemCount++;
            }
            itemCount +=  presentations.size();
        }
        return itemCount;
    }

    /**
     * Resets to -1 and then stops at the first event with a permanent part, so later permanent
     * events never move the header.
     */
    private void updatePermanentDealPosition() {
        permanentIndex = -1;
        int index = 0;
        for (Event permanentDeal : presentations) {
            if (permanentDeal.getDeal().getPermanent() != null) {
                if (permanentIndex == -1) {
                    permanentIndex = index;
                    break;
                }
            }
            index++;
        }
    }

    public interface DealDetailAdapterListener {
        void onClick(View view, Event presentation, int position);
    }
}
