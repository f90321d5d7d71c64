/*
 * Contract for a host that exposes its toolbar and switches to a given fragment by tag, with
 * optional shared-element transition pairs.
 */
package com.pelviria.jeffclub.activities;

import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;

public interface SelectableFragment {

  Toolbar getToolBar();

  void selectFragment(Fragment fragment, String tag,
      ArrayList<Pair<View, String>> sharedElementList);

}
