/*
 * Binds a StoreDetailAddressViewHolder's three address lines and three action buttons to views in
 * source by id, and clears all six fields in unbind. The constructor and unbind work as a pair:
 * the target is kept while bound and dropped on unbind, which makes a second unbind fail. Every
 * lookup checks both that the view is present and its class, so a mismatched layout fails at
 * binding time rather than later.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class StoreDetailAddressViewHolder_ViewBinding implements Unbinder {
  private StoreDetailAddressViewHolder target;

  @UiThread
  public StoreDetailAddressViewHolder_ViewBinding(StoreDetailAddressViewHolder target, View source) {
    this.target = target;

    // Each address line must be a TextView. A missing id or a different class throws an error that
    // names the field.
    target.storeDetailAddressLine1 = Utils.findRequiredViewAsType(source, R.id.storeDetailAddressLine1, "field 'storeDetailAddressLine1'", TextView.class);
    target.storeDetailAddressLine2 = Utils.findRequiredViewAsType(source, R.id.storeDetailAddressLine2, "field 'storeDetailAddressLine2'", TextView.class);
    target.storeDetailAddressLine3 = Utils.findRequiredViewAsType(source, R.id.storeDetailAddressLine3, "field 'storeDetailAddressLine3'", TextView.class);
    target.storeDetailAddressMapButton = Utils.findRequiredViewAsType(source, R.id.storeDetailAddressMapButton, "field 'storeDetailAddressMapButton'", Button.class);
    target.storeDetailAddressRouteButton = Utils.findRequiredViewAsType(source, R.id.storeDetailAddressRouteButton, "field 'storeDetailAddressRouteButton'", Button.class);
    target.storeDetailAddressCallButton = Utils.findRequiredViewAsType(source, R.id.storeDetailAddressCallButton, "field 'storeDetailAddressCallButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreDetailAddressViewHolder target = this.target;
    // If unbind already ran, target is null and this throws instead of clearing the fields a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing all six references lets the holder release its views. Any later access to these
    // fields by the holder's users sees null.
    target.storeDetailAddressLine1 = null;
    target.storeDetailAddressLine2 = null;
    target.storeDetailAddressLine3 = null;
    target.storeDetailAddressMapButton = null;
    target.storeDetailAddressRouteButton = null;
    target.storeDetailAddressCallButton = null;
  }
}
