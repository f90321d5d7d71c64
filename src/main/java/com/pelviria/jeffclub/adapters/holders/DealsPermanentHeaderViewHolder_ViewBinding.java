/*
 * Sets a DealsPermanentHeaderViewHolder's image and container fields from source by id, and nulls
 * them in unbind. The stored target marks whether the binding is still active.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class DealsPermanentHeaderViewHolder_ViewBinding implements Unbinder {
  private DealsPermanentHeaderViewHolder target;

  @UiThread
  public DealsPermanentHeaderViewHolder_ViewBinding(DealsPermanentHeaderViewHolder target, View source) {
    this.target = target;

    // The lookup requires an ImageView under dealsPermanentImageView. The field name
    // imageDealPermanent is quoted in the error if it fails.
    target.imageDealPermanent = Utils.findRequiredViewAsType(source, R.id.dealsPermanentImageView, "field 'imageDealPermanent'", ImageView.class);
    target.dealsPermanentListItem = Utils.findRequiredViewAsType(source, R.id.dealsPermanentListItem, "field 'dealsPermanentListItem'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealsPermanentHeaderViewHolder target = this.target;
    // Guards against a repeated unbind: the target is already null by then, so the call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageDealPermanent = null;
    target.dealsPermanentListItem = null;
  }
}
