/*
 * Reads a QR code either from live camera frames or from a gallery image, beeps on a hit, and
 * finishes with result code 300 and the text in extra "result". The camera is opened in onResume
 * and released in onPause, and the preview starts only when both the camera and the surface exist.
 * Whichever of onResume and surfaceCreated comes second calls startPreview. Each preview frame
 * goes through onPreviewFrame, decode and recode, and the first success ends the activity. A
 * picked image takes the path onActivityResult, imagePath, selectedImage, and then a
 * DecodeImageTask run on a new thread.
 */
package com.oblavik.cskqr.zxing;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oblavik.cskqr.R;
import com.oblavik.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Scans a QR code from the camera preview or from a picked image and returns its text as extra
 * "result" under result code 300.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String LOG_TAG = "CaptureActivity";
    /**
     * Matched in onActivityResult so results from other requests are ignored.
     */
    private static final int REQUEST_CODE_PICK = 200;

    /** Path of the image picked from the gallery, read by DecodeImageTask. */
    String selectedImage;
    /**
     * Null between onPause and the next onResume; toggleLight needs it open.
     */
    Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by the surface callbacks; together with camera != null it decides which lifecycle step
     * starts the preview.
     */
    private boolean hasSurface = false;
    /**
     * Cleared when the camera is released, so the first toggle after resuming turns the torch on.
     */
    private boolean lightOn = false;
    /**
     * Set before finish so frames still arriving before the activity stops cannot return a second
     * result; it is never cleared here.
     */
    private boolean decoded = false;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_surfaceview)).getHolder();
        surfaceHolder.addCallback(this);
        findViewById(R.id.back_button).setOnClickListener(new FinishClickListener(this));
        findViewById(R.id.light_button).setOnClickListener(new LightToggleListener(this));
        findViewById(R.id.action_button).setOnClickListener(new ActionClickListener(this));
        // MediaPlayer.create returns null when the sound can't be prepared, so every use of
        // mediaPlayer is guarded.
        mediaPlayer = MediaPlayer.create(this, R.raw.beep);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new ReplayOnCompletionListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        // The callback is set before the preview starts so every frame reaches onPreviewFrame.
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered to a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            lightOn = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            // This rotates only what is shown on screen; the frame bytes given to onPreviewFrame
            // keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            Logger.e(LOG_TAG, e.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is used, with no crop and no mirroring; the source reads the luminance
        // plane at the start of the preview bytes.
        Result result = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false));
        if (result != null) {
            decoded = true;
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            Intent intent = new Intent();
            intent.putExtra("result", recode(result.getText()));
            // Callers must test for 300, not RESULT_OK.
            setResult(300, intent);
            finish();
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions and the second loads a
     * downsampled bitmap. If the file can't be read, outWidth is -1, the sample size falls back to
     * 1 and the second decode returns null.
     */
    Result decodeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Large photos are scaled down to about 1024 pixels a side before decoding.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB pixels with a row stride equal to the width, as RGBLuminanceSource expects; the
        // bitmap is recycled once copied because only the array is used afterwards.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * Any ReaderException (no code found, bad checksum or format) becomes null, so a frame without
     * a readable code just waits for the next one.
     */
    private Result decode(LuminanceSource source) {
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * Text that ZXing read as ISO-8859-1 but whose bytes are UTF-8 or GBK is decoded again in that
     * charset; any other text is returned as it is.
     */
    String recode(String text) {
        // Text with any character outside Latin-1 was already decoded as something else and is
        // returned unchanged.
        if (!StandardCharsets.ISO_8859_1.newEncoder().canEncode(text)) {
            return text;
        }
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        // Fresh decoders report malformed input instead of replacing it, so each charset either
        // fits the bytes exactly or throws; UTF-8 is tried first. Example: "é" sent as UTF-8 bytes
        // C3 A9 is read as "Ã©" and comes back as "é".
        for (String charset : new String[]{"UTF-8", "GBK"}) {
            try {
                return Charset.forName(charset).newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                // not in this charset; try the next one
            }
        }
        return text;
    }

    void onActionClicked() {
        // The picker's answer returns through onActivityResult under REQUEST_CODE_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK);
    }

    void toggleLight() {
        // Needs an open camera, so it works only between onResume and onPause; lightOn flips only
        // after setParameters returns.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        lightOn = !lightOn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one that returns no Uri leaves selectedImage as it was and starts no
        // decoding.
        if (requestCode == REQUEST_CODE_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The field is written before Thread.start, and the thread start makes the write
            // visible to the task; it may be null.
            selectedImage = imagePath(data.getData());
            new Thread(new DecodeImageTask(this)).start();
        }
    }

    /** The file path of a picked image: the media store's data column, or the path of a file Uri. */
    private String imagePath(Uri uri) {
        // A null cursor is treated as a file Uri and its path used; an empty cursor gives null.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
