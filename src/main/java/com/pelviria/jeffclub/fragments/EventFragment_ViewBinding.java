/*
 * Looks up each view of the event layout by id and stores it in the matching EventFragment field,
 * then nulls those fields again on unbind. ButterKnife.bind in EventFragment.onCreateView
 * constructs it with the inflated root view.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class EventFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null marks bindings already cleared.
   */
  private EventFragment target;

  @UiThread
  public EventFragment_ViewBinding(EventFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view has another
    // type; the quoted field name appears in that error.
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.eventBackgroundImageView, "field 'backgroundImage'", ImageView.class);
    target.mainImage = Utils.findRequiredViewAsType(source, R.id.eventMainImageView, "field 'mainImage'", ImageView.class);
    target.eventBurnedLayout = Utils.findRequiredViewAsType(source, R.id.eventBurnedLayout, "field 'eventBurnedLayout'", LinearLayout.class);
    target.eventBurnedTitle = Utils.findRequiredViewAsType(source, R.id.eventBurnedTitle, "field 'eventBurnedTitle'", TextView.class);
    target.eventBurnedSubtitle = Utils.findRequiredViewAsType(source, R.id.eventBurnedSubtitle, "field 'eventBurnedSubtitle'", TextView.class);
    target.eventPermanentDealImage = Utils.findRequiredViewAsType(source, R.id.eventPermanentDealImage, "field 'eventPermanentDealImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EventFragment target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the views of the old layout.
    target.backgroundImage = null;
    target.mainImage = null;
    target.eventBurnedLayout = null;
    target.eventBurnedTitle = null;
    target.eventBurnedSubtitle = null;
    target.eventPermanentDealImage = null;
  }
}
