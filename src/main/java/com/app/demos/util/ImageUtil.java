/*
 * Composes a sharing card. It measures three text lines against the QR code to size a white band,
 * draws the picture and the vertically centred QR code, then draws each text line baseline by
 * baseline down the left side.
 */
package com.app.demos.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Builds the picture cards shared to friends.
 */
public class ImageUtil {

    /**
     * A card as wide as picture: the picture on top and a white band below it with the name, the
     * price line and the shop name on the left and the QR code on the right. Texts too long for
     * their room end in an ellipsis.
     */
    public static Bitmap addBitmap(Bitmap picture, Bitmap qr, String name, String priceLine, String shopName) {
        int width = picture.getWidth();
        // Padding scales with the width and has a 4 px floor; example: width 600 gives 20, and
        // width 90 gives max(3, 4) = 4.
        int pad = Math.max(width / 30, 4);

        // Text sizes are fractions of the width, so the card looks the same at any resolution; at
        // width 600 they are 30, 25 and about 23 px.
        TextPaint namePaint = textPaint(width / 20f, Color.BLACK);
        namePaint.setTypeface(Typeface.DEFAULT_BOLD);
        TextPaint pricePaint = textPaint(width / 24f, Color.RED);
        TextPaint shopPaint = textPaint(width / 26f, Color.GRAY);
        TextPaint[] paints = {namePaint, pricePaint, shopPaint};
        String[] texts = {name, priceLine, shopName};

        int textHeight = 0;
        for (TextPaint p : paints) {
            textHeight += lineHeight(p) + pad / 2;
        }
        // The band fits whichever is taller, the QR code or the three lines with half-pad gaps,
        // plus one pad above and one below.
        int bandHeight = Math.max(qr.getHeight(), textHeight) + 2 * pad;

        Bitmap card = Bitmap.createBitmap(width, picture.getHeight() + bandHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(picture, 0, 0, null);
        int bandTop = picture.getHeight();
        canvas.drawBitmap(qr, width - pad - qr.getWidth(), bandTop + (bandHeight - qr.getHeight()) / 2f, null);

        // The text room ends one pad before the QR code; example: width 600 and a 200 px QR code
        // leave 600 - 60 - 200 = 340 px.
        float room = width - 3 * pad - qr.getWidth();
        float y = bandTop + pad;
        for (int i = 0; i < texts.length; i++) {
            TextPaint p = paints[i];
            // drawText takes a baseline, so y moves down by the ascent before drawing and by the
            // descent plus half a pad after.
            y += -p.ascent();
            // A null text draws as an empty line, which keeps the following lines in place.
            CharSequence line = TextUtils.ellipsize(texts[i] == null ? "" : texts[i], p, room, TextUtils.TruncateAt.END);
            canvas.drawText(line, 0, line.length(), pad, y, p);
            y += p.descent() + pad / 2;
        }
        return card;
    }

    private static TextPaint textPaint(float size, int color) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        return paint;
    }

    private static int lineHeight(TextPaint paint) {
        return (int) Math.ceil(paint.descent() - paint.ascent());
    }
}
