/*
 * Connects a DealDetailAnswerViewHolder to its item view. The constructor looks up each of the
 * four views by resource id and casts it to the field's type, and unbind sets those fields back to
 * null. The target field holds the binding's state: it is non-null while bound and null after
 * unbind, so unbind can run only once per binding.
 */
package com.pelviria.jeffclub.adapters.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class DealDetailAnswerViewHolder_ViewBinding implements Unbinder {
  private DealDetailAnswerViewHolder target;

  @UiThread
  public DealDetailAnswerViewHolder_ViewBinding(DealDetailAnswerViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or if the view is not of
    // the given class. The quoted field name goes into that error message.
    target.dealDetailAnswerImageView = Utils.findRequiredViewAsType(source, R.id.dealDetailAnswerImageView, "field 'dealDetailAnswerImageView'", ImageView.class);
    target.dealDetailAnswerTitle = Utils.findRequiredViewAsType(source, R.id.dealDetailAnswerTitle, "field 'dealDetailAnswerTitle'", TextView.class);
    target.dealDetailAnswerContent = Utils.findRequiredViewAsType(source, R.id.dealDetailAnswerContent, "field 'dealDetailAnswerContent'", TextView.class);
    target.dealDetailAnswerRadioButton = Utils.findRequiredViewAsType(source, R.id.dealDetailAnswerRadioButton, "field 'dealDetailAnswerRadioButton'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealDetailAnswerViewHolder target = this.target;
    // A second unbind finds target already null and throws here rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealDetailAnswerImageView = null;
    target.dealDetailAnswerTitle = null;
    target.dealDetailAnswerContent = null;
    target.dealDetailAnswerRadioButton = null;
  }
}
