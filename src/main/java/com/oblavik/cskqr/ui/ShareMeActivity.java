/*
 * Renders a QR code for the app's own download link into an ImageView. The link is a fixed base
 * followed by this package's version code and ".apk". It is encoded with UTF-8 as the character
 * set into a 400 by 400 matrix, which is drawn pixel by pixel into a bitmap.
 */
package com.oblavik.cskqr.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblavik.cskqr.R;

import java.util.Hashtable;

public class ShareMeActivity extends ThemedActivity{

  private static final int QR_WIDTH = 400, QR_HEIGHT = 400;
  private ImageView qrImageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share_me);

    qrImageView = (ImageView)this.findViewById(R.id.shareme_imageview);

    initTitleBar(0);
    if(getTitleBar() != null && getTitleBar().areViewsBound()) {
      getTitleBar().setBackButtonVisible(true);
      getTitleBar().setFunctionButtonVisible(false);
      getTitleBar().setTitle(getTitle().toString());
    }

    showShareQrCode();
  }

  private void showShareQrCode() {
    String downloadLink = "http://share.example/shareme/app_";
    try{
      PackageManager manager = getPackageManager();
      PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
      // If the package lookup fails, the exception is swallowed and ".apk" follows the base with
      // no version. With version code 12, "12.apk" is appended.
      downloadLink += info.versionCode;
    }
    catch (Exception ex){}
    downloadLink += ".apk";

    try {
      QRCodeWriter qrCodeWriter = new QRCodeWriter();
      if(downloadLink == null || "".equals(downloadLink) || downloadLink.length() < 1) {
        return;
      }
      BitMatrix byteMatrix = qrCodeWriter.encode(downloadLink, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
      System.out.println("w:" + byteMatrix.getWidth() + "h:" + byteMatrix.getHeight());
      Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
      hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
      BitMatrix bitMatrix = new QRCodeWriter().encode(downloadLink, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
      // One ARGB int per pixel, stored row by row at y * QR_WIDTH + x, 160000 entries in all. Set
      // modules become opaque black and the others opaque white.
      int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
      for (int y = 0; y < QR_HEIGHT; y++) {
        for (int x = 0; x < QR_WIDTH; x++) {
          if (bitMatrix.get(x, y)) {
            pixels[y * QR_WIDTH + x] = 0xff000000;
          } else {
            pixels[y * QR_WIDTH + x] = 0xffffffff;
          }
        }
      }
      Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
      bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
      qrImageView.setImageBitmap(bitmap);
    } catch (WriterException e) {
      e.printStackTrace();
    }
  }
}
