/*
 * Binds the four fields of a DealsPermanentDealViewHolder to views in source by id, and clears
 * them in unbind. The lookups run in a different order from the field declarations, but each one
 * is independent, so the order has no effect on the result.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class DealsPermanentDealViewHolder_ViewBinding implements Unbinder {
  private DealsPermanentDealViewHolder target;

  @UiThread
  public DealsPermanentDealViewHolder_ViewBinding(DealsPermanentDealViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with this id or if the view's class differs from
    // the requested one.
    target.dealsDealLayout = Utils.findRequiredViewAsType(source, R.id.dealsDealLayout, "field 'dealsDealLayout'", FrameLayout.class);
    target.dealDetailTitle = Utils.findRequiredViewAsType(source, R.id.dealsDealTitleTextView, "field 'dealDetailTitle'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.dealsDealArrowImageView, "field 'arrow'", ImageView.class);
    // dealsDealClick must be a RelativeLayout in the inflated layout. Any other class makes the
    // cast check fail.
    target.dealsDealClick = Utils.findRequiredViewAsType(source, R.id.dealsDealClickable, "field 'dealsDealClick'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealsPermanentDealViewHolder target = this.target;
    // A second unbind finds target null and throws, so each binding clears its holder exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealsDealLayout = null;
    target.dealDetailTitle = null;
    target.arrow = null;
    target.dealsDealClick = null;
  }
}
