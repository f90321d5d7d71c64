/*
 * Binds and unbinds the title field of a StoreDetailTitleViewHolder: the constructor keeps the
 * holder and fills its TextView from the source view, and unbind drops both references.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class StoreDetailTitleViewHolder_ViewBinding implements Unbinder {
  private StoreDetailTitleViewHolder target;

  @UiThread
  public StoreDetailTitleViewHolder_ViewBinding(StoreDetailTitleViewHolder target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or if the view there is not a TextView.
    target.storeDetailTitle = Utils.findRequiredViewAsType(source, R.id.storeDetailTitle, "field 'storeDetailTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreDetailTitleViewHolder target = this.target;
    // Guards against a repeated unbind, since target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storeDetailTitle = null;
  }
}
