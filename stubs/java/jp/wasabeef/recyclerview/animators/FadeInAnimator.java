// Stand-in for recyclerview-animators 2.x's FadeInAnimator (not served here): an item animator
// that fades rows in and out, as the support library's default animator does.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInAnimator extends DefaultItemAnimator {
}
