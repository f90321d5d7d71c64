/*
 * Binds the store detail screen's toolbar, header image, list and progress bar to its fragment
 * when constructed, and nulls the same four fields on unbind. The fragment must not use these
 * fields before the binding is made or after unbind.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class StoreDetailFragment_ViewBinding implements Unbinder {
  private StoreDetailFragment target;

  @UiThread
  public StoreDetailFragment_ViewBinding(StoreDetailFragment target, View source) {
    this.target = target;

    // The toolbar is the support library Toolbar, so a framework Toolbar with this id would fail
    // the typed lookup.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.storeDetailImageView = Utils.findRequiredViewAsType(source, R.id.storeDetailImageView, "field 'storeDetailImageView'", ImageView.class);
    target.storeDetailRecyclerView = Utils.findRequiredViewAsType(source, R.id.storeDetailRecyclerView, "field 'storeDetailRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreDetailFragment target = this.target;
    // Unbind can run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.storeDetailImageView = null;
    target.storeDetailRecyclerView = null;
    target.progressBar = null;
  }
}
