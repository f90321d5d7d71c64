/*
 * Binds TutorialActivity's toolbar, pager, page indicator, error layout and progress bar from its
 * layout, then nulls all five on unbind. The activity's fields are assigned directly, so they must
 * not be private there.
 */
package com.pelviria.jeffclub.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;
import com.viewpagerindicator.IconPageIndicator;

public class TutorialActivity_ViewBinding implements Unbinder {
  private TutorialActivity target;

  @UiThread
  public TutorialActivity_ViewBinding(TutorialActivity target) {
    // Searches the window's decor view, so construction must follow setting the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TutorialActivity_ViewBinding(TutorialActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tutorialViewPager = Utils.findRequiredViewAsType(source, R.id.tutorialViewPager, "field 'tutorialViewPager'", ViewPager.class);
    // The presentationViewPagerIndicator field comes from the id tutorialViewPagerIndicator, so
    // the field name and the id differ. A missing id or a view that is not an IconPageIndicator
    // throws.
    target.presentationViewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.tutorialViewPagerIndicator, "field 'presentationViewPagerIndicator'", IconPageIndicator.class);
    target.tutorialError = Utils.findRequiredViewAsType(source, R.id.tutorialError, "field 'tutorialError'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind throw instead of nulling the fields again.
    this.target = null;

    target.toolbar = null;
    target.tutorialViewPager = null;
    target.presentationViewPagerIndicator = null;
    target.tutorialError = null;
    target.progressBar = null;
  }
}
