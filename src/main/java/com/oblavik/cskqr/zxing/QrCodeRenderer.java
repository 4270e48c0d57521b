/*
 * Encodes a string as a 200x200 QR code with UTF-8 character-set hints and shows it as a bitmap in
 * the given ImageView. Null or empty input, or an encoding failure, leaves the image as it was.
 */
package com.oblavik.cskqr.zxing;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeRenderer {

    private ImageView imageView;

    private int width = 200;
    private int height = 200;

    public QrCodeRenderer(ImageView imageView) {
        this.imageView = imageView;
    }

    public void generateQrCode(String qrCode) {

        try {
            if (qrCode != null && !"".equals(qrCode) && qrCode.length() >= 1) {

                Hashtable hints = new Hashtable();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

                BitMatrix bm = new QRCodeWriter().encode(qrCode, BarcodeFormat.QR_CODE, width, height, hints);

                int[] pixels = new int[width * height];
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        // bm.get takes (x, y), so j is the column; pixels fill row by row at index
                        // i*width+j, e.g. row 2, column 5 goes to 405.
                        if (bm.get(j, i)) {
                            pixels[i * width + j] = 0xff000000;
                        } else {
                            pixels[i * width + j] = 0xffffffff;
                        }
                    }
                }

                Bitmap qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                // Stride equals width because pixels has exactly one int per bitmap pixel with no
                // row padding.
                qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                imageView.setImageBitmap(qrBitmap);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }

    }
}
