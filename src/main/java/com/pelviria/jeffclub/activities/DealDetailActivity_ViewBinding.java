/*
 * Finds eleven views by id in a root view and stores them in package-visible fields of a
 * DealDetailActivity, then sets those same fields to null on unbind. The one-argument constructor
 * uses the activity window's decor view as the root, so the content view must already be set when
 * it runs. The binding keeps the activity in target until unbind, which may run only once.
 */
package com.pelviria.jeffclub.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class DealDetailActivity_ViewBinding implements Unbinder {
  private DealDetailActivity target;

  @UiThread
  public DealDetailActivity_ViewBinding(DealDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DealDetailActivity_ViewBinding(DealDetailActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is not found under source and puts the quoted field name
    // in the message. This field stays a plain View, while the others are cast to their class by
    // findRequiredViewAsType.
    target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.dealDetailRecyclerView = Utils.findRequiredViewAsType(source, R.id.dealDetailRecyclerView, "field 'dealDetailRecyclerView'", RecyclerView.class);
    target.dealContainer = Utils.findRequiredViewAsType(source, R.id.dealContainer, "field 'dealContainer'", FrameLayout.class);
    target.dealDetailValidateButton = Utils.findRequiredViewAsType(source, R.id.dealDetailValidateButton, "field 'dealDetailValidateButton'", Button.class);
    target.dealDetailCalendarButton = Utils.findRequiredViewAsType(source, R.id.dealDetailCalendarButton, "field 'dealDetailCalendarButton'", Button.class);
    target.dealDetailBurnDealButton = Utils.findRequiredViewAsType(source, R.id.dealDetailBurnDealButton, "field 'dealDetailBurnDealButton'", Button.class);
    // The layout id is dealDetailCloseButton but the field is dealDetailCloseDealButton, so
    // renaming either one must keep this pairing.
    target.dealDetailCloseDealButton = Utils.findRequiredViewAsType(source, R.id.dealDetailCloseButton, "field 'dealDetailCloseDealButton'", Button.class);
    target.dealDetailImageView = Utils.findRequiredViewAsType(source, R.id.dealDetailImageView, "field 'dealDetailImageView'", ImageView.class);
    target.dealDetailAppBarLayout = Utils.findRequiredViewAsType(source, R.id.dealDetailAppBarLayout, "field 'dealDetailAppBarLayout'", AppBarLayout.class);
    target.dealDetailToolbar = Utils.findRequiredViewAsType(source, R.id.dealDetailToolbar, "field 'dealDetailToolbar'", Toolbar.class);
    target.dealDetailCollapsingToolbar = Utils.findRequiredViewAsType(source, R.id.dealDetailCollapsingToolbar, "field 'dealDetailCollapsingToolbar'", CollapsingToolbarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealDetailActivity target = this.target;
    // A null target means unbind already ran. Because target is cleared before the fields, a
    // second call throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.dealDetailRecyclerView = null;
    target.dealContainer = null;
    target.dealDetailValidateButton = null;
    target.dealDetailCalendarButton = null;
    target.dealDetailBurnDealButton = null;
    target.dealDetailCloseDealButton = null;
    target.dealDetailImageView = null;
    target.dealDetailAppBarLayout = null;
    target.dealDetailToolbar = null;
    target.dealDetailCollapsingToolbar = null;
  }
}
