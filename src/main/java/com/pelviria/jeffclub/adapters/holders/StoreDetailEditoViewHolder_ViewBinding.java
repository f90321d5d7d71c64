/*
 * Assigns and releases the four view fields of a StoreDetailEditoViewHolder. The constructor
 * resolves each id in the source view and casts wherever the field type is narrower than View.
 * Unbind sets every field back to null, guarded by the target reference so it can run only once.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class StoreDetailEditoViewHolder_ViewBinding implements Unbinder {
  private StoreDetailEditoViewHolder target;

  @UiThread
  public StoreDetailEditoViewHolder_ViewBinding(StoreDetailEditoViewHolder target, View source) {
    this.target = target;

    target.storeDetailEditoTitle = Utils.findRequiredViewAsType(source, R.id.storeDetailEditoTitle, "field 'storeDetailEditoTitle'", TextView.class);
    target.storeDetailEditoImageView = Utils.findRequiredViewAsType(source, R.id.storeDetailEditoImageView, "field 'storeDetailEditoImageView'", ImageView.class);
    target.storeDetailEditoContent = Utils.findRequiredViewAsType(source, R.id.storeDetailEditoContent, "field 'storeDetailEditoContent'", TextView.class);
    // The divider is declared as a plain View, so findRequiredView does no type check; only the
    // view's presence is enforced.
    target.storeDetailEditoDivider = Utils.findRequiredView(source, R.id.storeDetailEditoDivider, "field 'storeDetailEditoDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreDetailEditoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks this binding as spent.
    this.target = null;

    target.storeDetailEditoTitle = null;
    target.storeDetailEditoImageView = null;
    target.storeDetailEditoContent = null;
    target.storeDetailEditoDivider = null;
  }
}
