/*
 * Binds a DealsDealViewHolder's title, subtitle and divider fields to views in source by id, and
 * clears them again in unbind. Construction and unbind pair one to one, because the target
 * reference is dropped on unbind.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class DealsDealViewHolder_ViewBinding implements Unbinder {
  private DealsDealViewHolder target;

  @UiThread
  public DealsDealViewHolder_ViewBinding(DealsDealViewHolder target, View source) {
    this.target = target;

    target.dealsDealTitleTextView = Utils.findRequiredViewAsType(source, R.id.dealsDealTitleTextView, "field 'dealsDealTitleTextView'", TextView.class);
    // The field dealsDealSubtitle maps to the id dealsDealSubtitleTextView, and the field name is
    // what appears in any error message.
    target.dealsDealSubtitle = Utils.findRequiredViewAsType(source, R.id.dealsDealSubtitleTextView, "field 'dealsDealSubtitle'", TextView.class);
    target.dealsDealDividerLayout = Utils.findRequiredViewAsType(source, R.id.dealsDealDividerLayout, "field 'dealsDealDividerLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealsDealViewHolder target = this.target;
    // target is null only after a previous unbind, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealsDealTitleTextView = null;
    target.dealsDealSubtitle = null;
    target.dealsDealDividerLayout = null;
  }
}
