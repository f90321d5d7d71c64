/*
 * Fills the legal term holder's fields with the views of one row: the section and term titles, the
 * body text and two dividers. The constructor binds all five at once, and unbind nulls the same
 * five fields and can be called only once.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class LegalTermViewHolder_ViewBinding implements Unbinder {
  private LegalTermViewHolder target;

  @UiThread
  public LegalTermViewHolder_ViewBinding(LegalTermViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The dividers are only needed as plain View, so they are found without a cast and any widget
    // type with this id is accepted.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.sectionTitle = Utils.findRequiredViewAsType(source, R.id.sectionTitle, "field 'sectionTitle'", TextView.class);
    target.sectionDivider = Utils.findRequiredView(source, R.id.sectionDivider, "field 'sectionDivider'");
    target.body = Utils.findRequiredViewAsType(source, R.id.body, "field 'body'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LegalTermViewHolder target = this.target;
    // A second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.divider = null;
    target.sectionTitle = null;
    target.sectionDivider = null;
    target.body = null;
  }
}
