/*
 * Lists one Event's detail in a RecyclerView: position 0 is a title row, position 1 a body row,
 * and in the quiz step each later row is one survey answer. step chooses which PageDetail feeds
 * the title and body rows, and whether answer rows exist and respond to clicks. setStep changes it
 * and rebinds everything. selectedAnswerPosition keeps a single radio button checked, and each
 * pick is written into the survey and reported through DealDetailAdapterListener.
 */
package com.pelviria.jeffclub.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.adapters.holders.DealDetailAnswerViewHolder;
import com.pelviria.jeffclub.adapters.holders.DealDetailBodyViewHolder;
import com.pelviria.jeffclub.adapters.holders.DealDetailTitleViewHolder;
import com.pelviria.jeffclub.models.Answers;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.models.PageDetail;
import com.pelviria.jeffclub.utils.PicassoUtils;

public class DealDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds follow from position alone, see getItemViewType. The STEP values are passed in by
     * callers to pick the screen state.
     */
    private static final int ITEM_VIEWTYPE_TITLE = 0;
    private static final int ITEM_VIEWTYPE_BODY = 1;
    private static final int ITEM_VIEWTYPE_ANSWER = 2;
    public static final int STEP_DETAIL = 0;
    public static final int STEP_QUIZZ = 1;
    public static final int STEP_THANKS = 2;

    private final Event event;
    private DealDetailAdapterListener listener;
    /**
     * Adapter position of the checked answer row, or -1 for none. Answer rows start at position 2,
     * so this is the answer index plus 2.
     */
    private int selectedAnswerPosition = -1;
    private int step = STEP_DETAIL;

    public DealDetailAdapter(Event event, int step) {
        this.event = event;
        this.step = step;
    }

    /**
     * Fixed layout: position 0 is the title, position 1 the body, and every later position an
     * answer. getItemCount decides whether any answer rows exist.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = ITEM_VIEWTYPE_TITLE;
        if (position == 0) {
            viewType = ITEM_VIEWTYPE_TITLE;
        } else if (position == 1) {
            viewType = ITEM_VIEWTYPE_BODY;
        } else {
            viewType = ITEM_VIEWTYPE_ANSWER;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // getItemViewType yields only these three types, so the null holder from the default case
        // is never reached through it.
        switch (viewType) {
            case ITEM_VIEWTYPE_TITLE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_deal_detail_title, parent, false);
                viewHolder = new DealDetailTitleViewHolder(view);
                break;
            case ITEM_VIEWTYPE_BODY:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_deal_detail_body, parent, false);
                viewHolder = new DealDetailBodyViewHolder(view);
                break;
            case ITEM_VIEWTYPE_ANSWER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_deal_detail_answer, parent, false);
                viewHolder = new DealDetailAnswerViewHolder(view);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Context context = holder.itemView.getContext();

        // Dispatches on the holder's class, which matches the view type chosen in
        // onCreateViewHolder.
        if (holder instanceof DealDetailTitleViewHolder) {
            onBindDealDetailTitleViewHolder(context, (DealDetailTitleViewHolder) holder, position);
        } else if (holder instanceof DealDetailBodyViewHolder) {
            onBindDealDetailBodyViewHolder(context, (DealDetailBodyViewHolder) holder, position);
        } else if (holder instanceof DealDetailAnswerViewHolder) {
            onBindDealDetailAnswerViewHolder(context, (DealDetailAnswerViewHolder) holder, position);
        }
    }

    private void onBindDealDetailAnswerViewHolder(Context context, DealDetailAnswerViewHolder holder, int position) {
        if (event != null) {
            // Answer rows exist only when getItemCount found a non-empty answer list in the quiz
            // step. Position 2 maps to index 0, so position 4 maps to index 2.
            Answers answer = event.getSurvey().getInternal().get(position - 2);

            if (listener != null) {
                if (step == STEP_QUIZZ) {
                    // Stores the pick in the survey and checks this button. It then asks the
                    // previously selected row to rebind, so that row's check state is recomputed
                    // from selectedAnswerPosition. The rebind runs on a later layout pass, after
                    // the field already holds the new position. For example, with row 3 selected,
                    // tapping row 5 rebinds row 3 as unchecked.
                    holder.itemView.setOnClickListener(view -> {
                        event.getSurvey().setSelectedAnswer(answer);

                        holder.dealDetailAnswerRadioButton.setChecked(true);
                        if (selectedAnswerPosition != -1) {
                            notifyItemChanged(selectedAnswerPosition);
                        }
                        selectedAnswerPosition = position;
                        listener.onAnswerChecked(holder.itemView, answer, position);
                    });
                    // A touch on the radio button is routed through the row click, so both take
                    // the same selection path, once, when the finger lifts. Every touch event is
                    // consumed here, so the radio button never toggles itself.
                    holder.dealDetailAnswerRadioButton.setOnTouchListener((view, motionEvent) -> {
                        return motionEvent.getAction() != MotionEvent.ACTION_UP || holder.itemView.performClick();
                    });
                } else {
                    // Outside the quiz step the listeners are cleared, because a recycled holder
                    // may still carry the quiz handlers.
                    holder.itemView.setOnClickListener(null);
                    holder.dealDetailAnswerRadioButton.setOnTouchListener(null);
                }
            }

            if (step == STEP_QUIZZ) {
                holder.dealDetailAnswerRadioButton.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }

            // The check state comes from the field on every bind, so a recycled row never keeps a
            // stale check.
            holder.dealDetailAnswerRadioButton.setChecked(selectedAnswerPosition == position);

            holder.dealDetailAnswerTitle.setText(answer.getTitle());
            holder.dealDetailAnswerContent.setText(answer.getText());


            // The image view is shown and loaded, with a placeholder, only when the answer has an
            // image. Otherwise it is collapsed.
            if (answer.getImage() != null) {
                holder.dealDetailAnswerImageView.setVisibility(View.VISIBLE);
                PicassoUtils.with(context)
                        .load(answer.getImage())
                        .placeholder(R.drawable.answer_placeholder)
                        .into(holder.dealDetailAnswerImageView);
            } else {
                holder.dealDetailAnswerImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Header and body text each show only when present in the step's PageDetail. With no
     * PageDetail the row is left untouched.
     */
    private void onBindDealDetailBodyViewHolder(Context context, DealDetailBodyViewHolder holder, int position) {
        if (event != null) {
            PageDetail pageDetail = getPageDetail();
            if (pageDetail != null) {
                if (pageDetail.getHeader() != null) {
                    holder.dealDetailContent1.setVisibility(View.VISIBLE);
                    holder.dealDetailContent1.setText(pageDetail.getHeader());
                } else {
                    holder.dealDetailContent1.setVisibility(View.GONE);
                }

                if (pageDetail.getBody() != null) {
                    holder.dealDetailContent2.setVisibility(View.VISIBLE);
                    holder.dealDetailContent2.setText(pageDetail.getBody());
                } else {
                    holder.dealDetailContent2.setVisibility(View.GONE);
                }
            }
        }
    }

    private void onBindDealDetailTitleViewHolder(Context context, DealDetailTitleViewHolder holder, int position) {
        if (event != null) {
            PageDetail pageDetail = getPageDetail();
            if (pageDetail != null) {
                if (pageDetail.getTitle() != null) {
                    holder.dealDetailTitle.setVisibility(View.VISIBLE);
                    holder.dealDetailTitle.setText(pageDetail.getTitle());
                } else {
                    holder.dealDetailTitle.setVisibility(View.GONE);
                }

                if (pageDetail.getSubtitle() != null) {
                    holder.dealDetailSubTitle.setVisibility(View.VISIBLE);
                    String subTitle = pageDetail.getSubtitle();
                    // Outside the thanks step a usable store name is appended on a new line. For
                    // example, subtitle "A" with a store becomes "A", a newline, then the
                    // formatted deal_usable_store string.
                    if (getUsableStore() != null && step != STEP_THANKS) {
                        subTitle += "\n" + context.getString(R.string.deal_usable_store, getUsableStore());
                    }
                    holder.dealDetailSubTitle.setText(subTitle);
                } else {
                    holder.dealDetailSubTitle.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * With no event the count is 0, otherwise 2. In the quiz step with a non-empty answer list,
     * the answers are added: three answers give 5 rows, and any other step gives 2.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (event != null) {
            itemCount += 2;
            if (event.getSurvey() != null && event.getSurvey().getInternal() != null && event.getSurvey().getInternal().size() > 0 && step == STEP_QUIZZ) {
                itemCount = event.getSurvey().getInternal().size() + 2;
            }

        }
        return itemCount;
    }

    public void setListener(DealDetailAdapterListener listener) {
        this.listener = listener;
    }


    public interface DealDetailAdapterListener {
        void onAnswerChecked(View view, Answers answer, int position);
    }

    public int getStep() {
        return step;
    }

    /**
     * Both the row count and the row contents depend on step, so the whole list is refreshed.
     */
    public void setStep(int step) {
        this.step = step;
        notifyDataSetChanged();
    }

    /**
     * With a survey: detail uses the event page; quiz uses the deal's burned page if the deal is
     * burned, else the event page; thanks uses the survey's voted page. Without a survey: detail
     * uses the event page, quiz yields null, and thanks uses the burned page. It is only called
     * after the event null check.
     */
    @Nullable private PageDetail getPageDetail() {
        PageDetail pageDetail = null;
        if (event.getSurvey() != null) {
            switch (step) {
                case STEP_DETAIL:
                    pageDetail = event.getPageDetail();
                    break;
                case STEP_QUIZZ:
                    if (event.getSurvey().isDealBurned()) {
                        pageDetail = event.getDeal().getPageBurned();
                    } else {
                        pageDetail = event.getPageDetail();
                    }
                    break;
                case STEP_THANKS:
                    pageDetail = event.getSurvey().getPageVoted();
                    break;
                default:
                    break;
            }
        } else {
            switch (step) {
                case STEP_DETAIL:
                    pageDetail = event.getPageDetail();
                    break;
                case STEP_QUIZZ:
                    break;
                case STEP_THANKS:
                    pageDetail = event.getDeal().getPageBurned();
                    break;
                default:
                    break;
            }
        }
        return pageDetail;
    }

    /**
     * Returns null when the event has no deal or the deal has no usable store.
     */
    @Nullable private String getUsableStore() {
        return event.getDeal() != null && event.getDeal().getUsableStore() != null ? event.getDeal().getUsableStore().getName() : null;
    }
}
