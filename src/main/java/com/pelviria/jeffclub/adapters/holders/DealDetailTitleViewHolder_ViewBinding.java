/*
 * Links a DealDetailTitleViewHolder to its item view by setting its title and subtitle fields from
 * source by id. unbind later nulls them and drops the target so that the binding cannot be cleared
 * twice.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class DealDetailTitleViewHolder_ViewBinding implements Unbinder {
  private DealDetailTitleViewHolder target;

  @UiThread
  public DealDetailTitleViewHolder_ViewBinding(DealDetailTitleViewHolder target, View source) {
    this.target = target;

    // Both lookups require a TextView under the given id. A missing or wrongly typed view raises
    // an error that quotes the field name.
    target.dealDetailTitle = Utils.findRequiredViewAsType(source, R.id.dealDetailTitle, "field 'dealDetailTitle'", TextView.class);
    target.dealDetailSubTitle = Utils.findRequiredViewAsType(source, R.id.dealDetailSubTitle, "field 'dealDetailSubTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealDetailTitleViewHolder target = this.target;
    // A repeated unbind sees target already null and throws instead of clearing anything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealDetailTitle = null;
    target.dealDetailSubTitle = null;
  }
}
