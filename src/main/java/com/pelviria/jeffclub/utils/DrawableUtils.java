/*
 * Returns a drawable resource tinted with a color resource.
 */
package com.pelviria.jeffclub.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    public static Drawable getDrawableTint(Context mContext, int resDrawable, int textColor)
    {
        Drawable mDrawableFilter = ContextCompat.getDrawable(mContext, resDrawable);
        mDrawableFilter = DrawableCompat.wrap(mDrawableFilter);
        // Mutating first keeps the tint off other drawables loaded from the same resource;
        // textColor is a color resource id resolved here, not a color value.
        DrawableCompat.setTint(mDrawableFilter.mutate(), ContextCompat.getColor(mContext, textColor));

        return mDrawableFilter;
    }

}
