/*
 * Wires the eight fields of a StoreViewHolder to views in a row layout and later clears them. The
 * constructor looks up each id in the source view. Unbind nulls target first and then every field,
 * so a second unbind fails fast instead of silently doing nothing.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class StoreViewHolder_ViewBinding implements Unbinder {
  private StoreViewHolder target;

  @UiThread
  public StoreViewHolder_ViewBinding(StoreViewHolder target, View source) {
    this.target = target;

    // The background is typed as View, so only its presence is checked, not its class.
    target.itemStoreBackground = Utils.findRequiredView(source, R.id.itemStoreBackground, "field 'itemStoreBackground'");
    target.itemStoreDistance = Utils.findRequiredViewAsType(source, R.id.itemStoreDistance, "field 'itemStoreDistance'", TextView.class);
    target.itemStoreTitle = Utils.findRequiredViewAsType(source, R.id.itemStoreTitle, "field 'itemStoreTitle'", TextView.class);
    target.itemStoreStreet = Utils.findRequiredViewAsType(source, R.id.itemStoreStreet, "field 'itemStoreStreet'", TextView.class);
    target.itemStoreZipCity = Utils.findRequiredViewAsType(source, R.id.itemStoreZipCity, "field 'itemStoreZipCity'", TextView.class);
    // Looks up id itemStoreRight but reports any failure under the field name itemStoreCheckbox.
    target.itemStoreCheckbox = Utils.findRequiredViewAsType(source, R.id.itemStoreRight, "field 'itemStoreCheckbox'", CheckBox.class);
    target.itemStoreFavoriteImageView = Utils.findRequiredViewAsType(source, R.id.itemStoreFavoriteImageView, "field 'itemStoreFavoriteImageView'", ImageView.class);
    target.itemStoreNumberTextView = Utils.findRequiredViewAsType(source, R.id.itemStoreNumberTextView, "field 'itemStoreNumberTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreViewHolder target = this.target;
    // Unbinding twice throws IllegalStateException, so callers must pair one unbind with each
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the holder no longer keeps the row's views reachable.
    target.itemStoreBackground = null;
    target.itemStoreDistance = null;
    target.itemStoreTitle = null;
    target.itemStoreStreet = null;
    target.itemStoreZipCity = null;
    target.itemStoreCheckbox = null;
    target.itemStoreFavoriteImageView = null;
    target.itemStoreNumberTextView = null;
  }
}
