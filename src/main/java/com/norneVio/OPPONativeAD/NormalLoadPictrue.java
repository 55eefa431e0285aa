/*
 * Fetches one picture over HTTP on a new background thread and delivers the decoded Bitmap through
 * a Handler. The Handler is tied to the thread that constructed the loader, so callers on the main
 * thread get onLoaded there. The URL, the downloaded bytes and the listener live in instance
 * fields shared by getPicture, the runnable and the handler. No callback is made on a non-200
 * response or an IOException.
 */
package com.norneVio.OPPONativeAD;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class NormalLoadPictrue {

    private String uri;
    private byte[] picByte;
    /**
     * Created with the constructing thread's Looper, so the instance must be built on a thread
     * that has one.
     */
    private final PictureHandler mHandler = new PictureHandler(this);
    PicLoadListener mLoadListener;

    /**
     * Reads the whole response into memory in 1 KB chunks, then posts message 1. A 10 s read
     * timeout ends a stalled download with an IOException.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            HttpURLConnection conn = null;
            try {
                URL url = new URL(uri);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(10000);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream inputStream = conn.getInputStream()) {
                        ByteArrayOutputStream outPut = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            outPut.write(buffer, 0, len);
                        }
                        picByte = outPut.toByteArray();
                        outPut.close();
                    }

                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("OPPONativeAgent", "NormalLoadPictrue: " + e.toString());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }
    };


    /**
     * Each call overwrites the shared uri and listener fields before starting a new thread.
     */
    public void getPicture(String pictureUri, PicLoadListener listener) {
        uri = pictureUri;
        mLoadListener = listener;
        new Thread(runnable).start();
    }


    /**
     * Holds the loader weakly. If it has been garbage-collected before the message is handled,
     * nothing is delivered.
     */
    private static class PictureHandler extends Handler {
        private final WeakReference<NormalLoadPictrue> mLoader;

        public PictureHandler(NormalLoadPictrue loader) {
            mLoader = new WeakReference<>(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                NormalLoadPictrue loader = mLoader.get();
                if (loader != null && loader.picByte != null) {
                    // decodeByteArray returns null when the bytes are not a decodable image, and
                    // that null is passed straight to onLoaded.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(loader.picByte, 0, loader.picByte.length);
                    if (loader.mLoadListener != null) {
                        loader.mLoadListener.onLoaded(bitmap);
                    }
                }
            }

        }
    }


    public interface PicLoadListener{
        void onLoaded(Bitmap bitmap);
    }
}
