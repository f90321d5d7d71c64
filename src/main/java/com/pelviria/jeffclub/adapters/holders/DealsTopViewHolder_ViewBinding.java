/*
 * Binds a DealsTopViewHolder's one image field to the view found in source, and clears it in
 * unbind.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class DealsTopViewHolder_ViewBinding implements Unbinder {
  private DealsTopViewHolder target;

  @UiThread
  public DealsTopViewHolder_ViewBinding(DealsTopViewHolder target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not an ImageView.
    target.dealsTopImageView = Utils.findRequiredViewAsType(source, R.id.dealsTopImageView, "field 'dealsTopImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealsTopViewHolder target = this.target;
    // A null target means this binding was already cleared, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealsTopImageView = null;
  }
}
