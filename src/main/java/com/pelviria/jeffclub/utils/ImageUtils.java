/*
 * Builds map marker icons from drawable resources. The store icon draws a white pin, or a blue one
 * when selected, onto a fresh bitmap, and for a non-zero position it writes that number in bold at
 * the centre. Both methods return null when the context is null or the resource fails to decode.
 */
package com.pelviria.jeffclub.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.Store;

public class ImageUtils {

    public static BitmapDescriptor getBitmapDescriptorMyLocation(Context context){
        BitmapDescriptor desc = null;

        if (context != null) {
            Bitmap poiBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_mylocation);

            if (poiBitmap != null) {
                desc = BitmapDescriptorFactory.fromBitmap(poiBitmap);
            }
        }

        return desc;
    }

    public static BitmapDescriptor getBitmapDescriptorForStore(Context context, @Nullable Store store, int position, boolean isStoreSelected){
        BitmapDescriptor desc = null;

        if (context != null) {
            Bitmap poiBitmap;
            if (isStoreSelected) {
                poiBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_blue);
            }
            else {
                poiBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_white);
            }

            if (poiBitmap != null) {
                // Decoded resources are immutable, so the pin is copied onto a new bitmap of the
                // same size and format that the Canvas can draw on.
                Bitmap bitmap = Bitmap.createBitmap(poiBitmap.getWidth(), poiBitmap.getHeight(), poiBitmap.getConfig());
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                canvas.drawBitmap(poiBitmap, 0, 0, paint);

                // Position 0 leaves the pin without a number.
                if (position != 0) {
                    // 14dp converted to pixels: at density 2.0 the text is 28 px.
                    int textSize = (int) (14 * context.getResources().getDisplayMetrics().density);
                    paint.setTextSize(textSize);

                    Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    paint.setTypeface(tf);

                    String text = String.valueOf(position);

                    Rect bounds = new Rect();

                    paint.getTextBounds(text, 0, text.length(), bounds);

                    int textPaintColor;
                    // Text colour follows the pin: white on the selected blue pin, the secondary
                    // text colour on the white one.
                    if (isStoreSelected) {
                        textPaintColor = ContextCompat.getColor(context, R.color.white);
                    }
                    else {
                        textPaintColor = ContextCompat.getColor(context, R.color.textColorSecondary);
                    }

                    paint.setColor(textPaintColor);

                    int x = (poiBitmap.getWidth() - bounds.width()) / 2;
                    // x centres the text's width, and y is its baseline, placed so the text sits
                    // in the vertical middle. For a 60 by 80 pin and 20 by 28 text bounds, x = 20
                    // and y = 54, so the glyphs span about 26 to 54 around the middle at 40.
                    int y = (poiBitmap.getHeight() + bounds.height()) / 2;

                    canvas.drawText(text, x, y, paint);
                }

                desc = BitmapDescriptorFactory.fromBitmap(bitmap);
            }
        }

        return desc;
    }
}
