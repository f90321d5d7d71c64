/*
 * Sets and clears the fields of a StoreDetailDayViewHolder: the constructor looks up each TextView
 * by id in the source view, and unbind nulls them so the holder stops referencing the row's views.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class StoreDetailDayViewHolder_ViewBinding implements Unbinder {
  private StoreDetailDayViewHolder target;

  @UiThread
  public StoreDetailDayViewHolder_ViewBinding(StoreDetailDayViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from the source view or the view
    // there is not a TextView.
    target.storeDetailDayLabel = Utils.findRequiredViewAsType(source, R.id.storeDetailDayLabel, "field 'storeDetailDayLabel'", TextView.class);
    target.storeDetailDayMorning = Utils.findRequiredViewAsType(source, R.id.storeDetailDayMorning, "field 'storeDetailDayMorning'", TextView.class);
    target.storeDetailDayAfternoon = Utils.findRequiredViewAsType(source, R.id.storeDetailDayAfternoon, "field 'storeDetailDayAfternoon'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreDetailDayViewHolder target = this.target;
    // A second unbind call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storeDetailDayLabel = null;
    target.storeDetailDayMorning = null;
    target.storeDetailDayAfternoon = null;
  }
}
