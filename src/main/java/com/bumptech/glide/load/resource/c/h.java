package com.bumptech.glide.load.resource.c;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Decodes the decoder's current frame into a Bitmap; releasing the frame puts the bitmap back in
 * the pool.
 */
class h implements ResourceDecoder<GifDecoder, Bitmap> {
   private final BitmapPool a;

   h(BitmapPool bitmapPool) {
      this.a = bitmapPool;
   }

   public Resource<Bitmap> decode(GifDecoder source, int width, int height) {
      return BitmapResource.obtain(source.getNextFrame(), this.a);
   }

   public String getId() {
      return "com.bumptech.glide.load.resource.c.h";
   }
}
