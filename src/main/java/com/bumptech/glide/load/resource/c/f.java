package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.NullEncoder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Plays GIF frames one at a time: d is running, e is a load in flight, h is cleared, g is the
 * frame shown now.
 */
class f {
   private final f.b_2 a;
   private final GifDecoder b;
   private final Handler c;
   private boolean d;
   private boolean e;
   private GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> f_3;
   private boolean h;
   private f.a_2 g;

   public f(Context context, f.b_2 listener, GifDecoder gifDecoder, int width, int height) {
      this(listener, gifDecoder, (Handler)null, a(context, gifDecoder, width, height, Glide.get(context).getBitmapPool()));
   }

   /**
    * With no handler given, one is built on the main looper, so frame delivery and frame release
    * both run on the main thread.
    */
   f(f.b_2 listener, GifDecoder gifDecoder, Handler handler, GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder) {
      this.d = false;
      this.e = false;
      if(handler == null) {
         handler = new Handler(Looper.getMainLooper(), new c_2());
      }

      this.a = listener;
      this.b = gifDecoder;
      this.c = handler;
      this.f_3 = requestBuilder;
   }

   private static GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> a(Context context, GifDecoder gifDecoder, int width, int height, BitmapPool bitmapPool) {
      h transformationsStack = new h(bitmapPool);
      g keySignature = new g();
      Encoder<GifDecoder> transformations = NullEncoder.get();
      // Frames are never cached to disk. Each load gets its own signature, so a cached bitmap from
      // an earlier frame is never reused.
      return Glide.with(context).using(keySignature, GifDecoder.class).load(gifDecoder).as(Bitmap.class).sourceEncoder(transformations).decoder(transformationsStack).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height);
   }

   /**
    * Only one frame loads at a time. Nothing loads while stopped, and nothing loads twice while a
    * load is in flight.
    */
   private void e() {
      if(this.d && !this.e) {
         this.e = true;
         this.b.advance();
         // The due time is now plus the decoder's delay. For example, uptime 1000 with a 100 ms
         // delay gives 1100.
         long targetTime = SystemClock.uptimeMillis() + this.b.getNextDelay();
         f.a_2 target = new f.a_2(this.c, this.b.getCurrentFrameIndex(), targetTime);
         this.f_3.signature(new f.d_2()).into(target);
      }
   }

   public void a() {
      if(!this.d) {
         this.d = true;
         this.h = false;
         this.e();
      }
   }

   public void a(Transformation<Bitmap> transformation) {
      if(transformation == null) {
         throw new NullPointerException("Transformation must not be null");
      } else {
         this.f_3 = this.f_3.transform(new Transformation[]{transformation});
      }
   }

   /**
    * Once cleared, a late frame is only released and never shown.
    */
   void a(f.a_2 frame) {
      if(this.h) {
         this.c.obtainMessage(2, frame).sendToTarget();
      } else {
         f.a_2 previous = this.g;
         // The new frame is stored before the listener is told, so the listener sees the new
         // bitmap. The old frame is released through the handler, after this callback returns.
         this.g = frame;
         this.a.b(frame.b);
         if(previous != null) {
            this.c.obtainMessage(2, previous).sendToTarget();
         }

         // Clearing the in-flight flag here is what lets the next frame start loading.
         this.e = false;
         this.e();
      }

   }

   /**
    * Only stops new loads. A load already in flight still arrives and is shown, unless the loader
    * is cleared.
    */
   public void b() {
      this.d = false;
   }

   /**
    * Stops, releases the shown frame and marks the loader cleared, so frames that arrive later are
    * released and not shown.
    */
   public void c() {
      this.b();
      if(this.g != null) {
         Glide.clear(this.g);
         this.g = null;
      }

      this.h = true;
   }

   public Bitmap d() {
      return this.g != null?this.g.a():null;
   }

   // Message 1 delivers a loaded frame, message 2 clears a frame that is no longer shown.
   private class c_2 implements Handler.Callback {
      private c_2() {
      }

      public boolean handleMessage(Message msg) {
         if(msg.what == 1) {
            f.a_2 target = (f.a_2)msg.obj;
            f.this.a(target);
            return true;
         } else {
            if(msg.what == 2) {
               Glide.clear((f.a_2)msg.obj);
            }

            return false;
         }
      }
   }

   /**
    * Cache key that equals another only when both hold the same UUID. A fresh random UUID makes
    * every frame load distinct.
    */
   static class d_2 implements Key {
      private final UUID a;

      public d_2() {
         this(UUID.randomUUID());
      }

      d_2(UUID uuid) {
         this.a = uuid;
      }

      public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
         throw new UnsupportedOperationException("Not implemented");
      }

      public boolean equals(Object o) {
         if(o instanceof f.d_2) {
            f.d_2 other = (f.d_2)o;
            return other.a.equals(this.a);
         } else {
            return false;
         }
      }

      public int hashCode() {
         return this.a.hashCode();
      }
   }

   static class a_2 extends SimpleTarget<Bitmap> {
      private final Handler a;
      private final int b;
      private final long c;
      private Bitmap d;

      public a_2(Handler handler, int index, long targetTime) {
         this.a = handler;
         this.b = index;
         this.c = targetTime;
      }

      public Bitmap a() {
         return this.d;
      }

      /**
       * The bitmap is kept, then handed to the handler at the due time, so a frame that decodes
       * early still shows on schedule.
       */
      public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
         this.d = resource;
         Message msg = this.a.obtainMessage(1, this);
         this.a.sendMessageAtTime(msg, this.c);
      }
   }

   public interface b_2 {
      void b(int index);
   }
}
