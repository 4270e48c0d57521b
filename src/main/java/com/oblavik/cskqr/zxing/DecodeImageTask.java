/*
 * Decodes the activity's selected image on a worker thread. On failure it shows a short toast. On
 * success it returns the recoded text as the "result" extra and finishes the activity.
 */
package com.oblavik.cskqr.zxing;

import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.google.zxing.Result;

class DecodeImageTask implements Runnable {

    final CaptureActivity activity;

    DecodeImageTask(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Result result = activity.decodeImage(activity.selectedImage);
        if (result == null) {
            // a Toast needs a Looper on this worker thread
            Looper.prepare();
            Toast.makeText(activity.getApplicationContext(), "图片格式有误", Toast.LENGTH_SHORT).show();
            Looper.loop();
        } else {
            String recode = activity.recode(result.toString());
            Intent intent = new Intent();
            intent.putExtra("result", recode);
            // Callers of this activity must check for result code 300 to read the extra.
            activity.setResult(300, intent);
            activity.finish();
        }
    }
}
