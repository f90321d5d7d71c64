/*
 * Binds a StoreDetailDayLegendViewHolder's legend text and divider to views in source, and nulls
 * them in unbind. The text lookup checks the view's class, while the divider only has to be
 * present.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class StoreDetailDayLegendViewHolder_ViewBinding implements Unbinder {
  private StoreDetailDayLegendViewHolder target;

  @UiThread
  public StoreDetailDayLegendViewHolder_ViewBinding(StoreDetailDayLegendViewHolder target, View source) {
    this.target = target;

    target.storeDetailDayLegend = Utils.findRequiredViewAsType(source, R.id.storeDetailDayLegend, "field 'storeDetailDayLegend'", TextView.class);
    // findRequiredView only requires that the id exists, since the field is a plain View and needs
    // no cast.
    target.storeDetailDayLegendDivider = Utils.findRequiredView(source, R.id.storeDetailDayLegendDivider, "field 'storeDetailDayLegendDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreDetailDayLegendViewHolder target = this.target;
    // A second unbind sees target null and throws, so each binding is cleared once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storeDetailDayLegend = null;
    target.storeDetailDayLegendDivider = null;
  }
}
