/** Stand-in for the UMeng share SDK's UMImage: an image (by URL) to share, with its compression. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public enum CompressStyle {
        SCALE, QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
