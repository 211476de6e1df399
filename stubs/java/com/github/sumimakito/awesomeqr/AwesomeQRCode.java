/*
 * Stand-in for AwesomeQRCode (com.github.sumimakito.awesomeqr): draws a QR code of the given text
 * as a square bitmap. zxing encodes the text; each dark module is drawn at dotScale of its cell.
 */
package com.github.sumimakito.awesomeqr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class AwesomeQRCode {
    public static Bitmap render(String contents, int size, float dotScale) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 0, 0, hints);
        int modules = matrix.getWidth();
        float cell = size / (float) modules;
        float inset = cell * (1f - Math.max(0f, Math.min(1f, dotScale))) / 2f;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            int my = (int) (y / cell);
            float iy = y - my * cell;
            for (int x = 0; x < size; x++) {
                int mx = (int) (x / cell);
                float ix = x - mx * cell;
                boolean dot = mx < modules && my < modules && matrix.get(mx, my)
                        && ix >= inset && ix < cell - inset && iy >= inset && iy < cell - inset;
                pixels[y * size + x] = dot ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }
}
