/*
 * Binds the deals screen's progress bar and list to the fragment, and nulls both on unbind so the
 * fragment keeps no views once they are gone. Unbind throws if called a second time.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class DealsFragment_ViewBinding implements Unbinder {
  private DealsFragment target;

  @UiThread
  public DealsFragment_ViewBinding(DealsFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The field keeps the list's RecyclerView type; a view with this id of another type fails the
    // lookup.
    target.dealsRecyclerView = Utils.findRequiredViewAsType(source, R.id.dealsRecyclerView, "field 'dealsRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.dealsRecyclerView = null;
  }
}
