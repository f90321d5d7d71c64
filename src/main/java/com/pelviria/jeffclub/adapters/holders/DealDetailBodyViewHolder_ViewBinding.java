/*
 * Binds a DealDetailBodyViewHolder's two DocumentView fields to views found in source and clears
 * them in unbind. The binding keeps its target only until unbind runs.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bluejamesbond.text.DocumentView;
import com.pelviria.jeffclub.R;

public class DealDetailBodyViewHolder_ViewBinding implements Unbinder {
  private DealDetailBodyViewHolder target;

  @UiThread
  public DealDetailBodyViewHolder_ViewBinding(DealDetailBodyViewHolder target, View source) {
    this.target = target;

    // Each lookup requires a view with this id whose class is DocumentView. Otherwise it throws,
    // and the message names the field.
    target.dealDetailContent1 = Utils.findRequiredViewAsType(source, R.id.dealDetailContent1, "field 'dealDetailContent1'", DocumentView.class);
    target.dealDetailContent2 = Utils.findRequiredViewAsType(source, R.id.dealDetailContent2, "field 'dealDetailContent2'", DocumentView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealDetailBodyViewHolder target = this.target;
    // target serves as the bound flag: null means unbind already ran, so a repeated call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealDetailContent1 = null;
    target.dealDetailContent2 = null;
  }
}
