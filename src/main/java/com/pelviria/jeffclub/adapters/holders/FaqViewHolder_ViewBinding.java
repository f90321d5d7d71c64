/*
 * Looks up the FAQ row's title, icon and body views in the item view and stores them in the
 * holder's fields, and unbind later drops those references. The constructor must run before the
 * holder reads any of the three fields, and unbind may run only once per binding.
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

public class FaqViewHolder_ViewBinding implements Unbinder {
  private FaqViewHolder target;

  @UiThread
  public FaqViewHolder_ViewBinding(FaqViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.body = Utils.findRequiredViewAsType(source, R.id.body, "field 'body'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaqViewHolder target = this.target;
    // Clearing this.target before the fields means a second unbind finds null and throws instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.icon = null;
    target.body = null;
  }
}
