/*
 * Looks up the tab layout and view pager of FaqLegalFragment by id, stores them in its fields, and
 * nulls them again on unbind.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class FaqLegalFragment_ViewBinding implements Unbinder {
  private FaqLegalFragment target;

  @UiThread
  public FaqLegalFragment_ViewBinding(FaqLegalFragment target, View source) {
    this.target = target;

    // Both views are required: a missing id or a view of another type throws, naming the quoted
    // field.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayoutLegal, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pagerLegalInformation, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaqLegalFragment target = this.target;
    // target also marks whether bindings are live, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
