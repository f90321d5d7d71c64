/*
 * Binds StoresFragment's view fields to the views of an inflated layout and clears them again. The
 * constructor looks up each id in source with ButterKnife's Utils.findRequiredViewAsType, which
 * throws with the quoted field name when a view is missing or of another type; unbind then nulls
 * every field the constructor set, along with the stored target. The two pair up: one constructor
 * call, then at most one unbind.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class StoresFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private StoresFragment target;

  @UiThread
  public StoresFragment_ViewBinding(StoresFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.storesRecyclerView = Utils.findRequiredViewAsType(source, R.id.storesRecyclerView, "field 'storesRecyclerView'", RecyclerView.class);
    target.storesSearchView = Utils.findRequiredViewAsType(source, R.id.storesSearchView, "field 'storesSearchView'", CardView.class);
    target.storesSearchEditText = Utils.findRequiredViewAsType(source, R.id.storesSearchEditText, "field 'storesSearchEditText'", EditText.class);
    target.storeClearButton = Utils.findRequiredViewAsType(source, R.id.storeClearButton, "field 'storeClearButton'", ImageButton.class);
    target.storeVoiceButton = Utils.findRequiredViewAsType(source, R.id.storeVoiceButton, "field 'storeVoiceButton'", ImageButton.class);
    target.storesValidateButton = Utils.findRequiredViewAsType(source, R.id.storesValidateButton, "field 'storesValidateButton'", Button.class);
    target.storesBottomSheet = Utils.findRequiredViewAsType(source, R.id.storesBottomSheet, "field 'storesBottomSheet'", FrameLayout.class);
    target.storesNavigationFloatingButton = Utils.findRequiredViewAsType(source, R.id.storesNavigationFloatingButton, "field 'storesNavigationFloatingButton'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoresFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the fragment from keeping views of a layout that is gone.
    target.progressBar = null;
    target.storesRecyclerView = null;
    target.storesSearchView = null;
    target.storesSearchEditText = null;
    target.storeClearButton = null;
    target.storeVoiceButton = null;
    target.storesValidateButton = null;
    target.storesBottomSheet = null;
    target.storesNavigationFloatingButton = null;
  }
}
