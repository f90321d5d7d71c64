/*
 * Looks up each @BindView field of HomeFragment in the inflated layout and assigns it, and sets
 * all nine fields back to null on unbind. Because unbind leaves the fields null, HomeFragment
 * checks homeViewPager for null in onPause and in the auto-advance loop.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;
import com.viewpagerindicator.IconPageIndicator;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are bound; it is null once unbind has run.
   */
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // Each lookup is required: if an id is missing from source, ButterKnife throws
    // IllegalStateException naming the field.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.homeViewPager = Utils.findRequiredViewAsType(source, R.id.homeViewPager, "field 'homeViewPager'", ViewPager.class);
    target.presentationViewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.presentationViewPagerIndicator, "field 'presentationViewPagerIndicator'", IconPageIndicator.class);
    target.dealDetailButton = Utils.findRequiredViewAsType(source, R.id.dealDetailButton, "field 'dealDetailButton'", Button.class);
    target.dealBurnButton = Utils.findRequiredViewAsType(source, R.id.dealBurnButton, "field 'dealBurnButton'", Button.class);
    target.dealBottom = Utils.findRequiredView(source, R.id.dealBottom, "field 'dealBottom'");
    target.error = Utils.findRequiredView(source, R.id.error, "field 'error'");
    target.homeContent = Utils.findRequiredView(source, R.id.homeContent, "field 'homeContent'");
    target.eventPermanentDealImage = Utils.findRequiredViewAsType(source, R.id.eventPermanentDealImage, "field 'eventPermanentDealImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.homeViewPager = null;
    target.presentationViewPagerIndicator = null;
    target.dealDetailButton = null;
    target.dealBurnButton = null;
    target.dealBottom = null;
    target.error = null;
    target.homeContent = null;
    target.eventPermanentDealImage = null;
  }
}
