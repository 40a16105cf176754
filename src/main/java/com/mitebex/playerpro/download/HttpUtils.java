package com.mitebex.playerpro.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mitebex.playerpro.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Blocking requests for code that runs on its own thread. Like ApiClient, they go to the
 * configured server.
 */
public class HttpUtils {

    /** The seller's renewal answer for the code as JSON text, or "" when it can't be had. */
    public static String fetchSellerAd(String url, String activeCode) {
        try {
            // The code is URL-encoded and appended as is, so url must end where the code value
            // goes.
            return ApiClient.fetch(url + ApiClient.enc(activeCode), null);
        } catch (IOException e) {
            Logger.printException(e, "");
            return "";
        }
    }

    /** The image at url, or null when it can't be had. */
    public static Bitmap downloadBitmap(String url) {
        try {
            InputStream in = ApiClient.open(url, null).getInputStream();
            try {
                // decodeStream returns null when the bytes are not an image.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Only I/O errors are caught.
            Logger.printException(e, "");
            return null;
        }
    }
}
