/*
 * Plays an animated GIF one frame at a time. Each frame is loaded as a Bitmap through a Glide
 * request, and the loaded frame is handed back on the handler's thread once its delay has passed.
 * start sets the running flag and calls loadNextFrame. loadNextFrame advances the GifDecoder,
 * computes the frame's due time and starts a request into a DelayTarget. When the bitmap arrives,
 * the target posts message 1 for that time, and FrameLoaderCallback passes it to onFrameReady.
 * onFrameReady swaps the shown frame, reports its index, posts the old frame for clearing and
 * loads the next. isLoadPending allows one frame request at a time, and stop or clear ends the
 * chain.
 */
package com.bumptech.glide.load.resource.gif;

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
 * Plays GIF frames one at a time.
 */
class GifFrameLoader {
   /**
    * Told the decoder index of each frame as it becomes current.
    */
   private final GifFrameLoader.FrameCallback callback;
   private final GifDecoder gifDecoder;
   /**
    * Every frame delivery and clearing message goes through this handler, so onFrameReady runs on
    * its looper's thread.
    */
   private final Handler handler;
   private boolean isRunning;
   /**
    * True from the start of a frame request until that frame reaches onFrameReady.
    */
   private boolean isLoadPending;
   /**
    * setFrameTransformation replaces this builder, so only frames requested afterwards use the new
    * one.
    */
   private GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder;
   /**
    * Set by clear; a frame that arrives after that is released instead of shown.
    */
   private boolean isCleared;
   /**
    * The frame on display; its bitmap is held until the next frame replaces it or clear runs.
    */
   private GifFrameLoader.DelayTarget current;

   public GifFrameLoader(Context context, GifFrameLoader.FrameCallback listener, GifDecoder gifDecoder, int width, int height) {
      // A null handler makes the other constructor create one on the main looper with
      // FrameLoaderCallback.
      this(listener, gifDecoder, (Handler)null, getRequestBuilder(context, gifDecoder, width, height, Glide.get(context).getBitmapPool()));
   }

   GifFrameLoader(GifFrameLoader.FrameCallback listener, GifDecoder gifDecoder, Handler handler, GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder) {
      this.isRunning = false;
      this.isLoadPending = false;
      if(handler == null) {
         handler = new Handler(Looper.getMainLooper(), new FrameLoaderCallback());
      }

      this.callback = listener;
      this.gifDecoder = gifDecoder;
      this.handler = handler;
      this.requestBuilder = requestBuilder;
   }

   /**
    * The model of each request is the GifDecoder itself, read by GifFrameModelLoader and decoded
    * by GifFrameResourceDecoder with pooled bitmaps. The memory cache and disk cache are both off,
    * and the size is fixed to width by height.
    */
   private static GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> getRequestBuilder(Context context, GifDecoder gifDecoder, int width, int height, BitmapPool bitmapPool) {
      GifFrameResourceDecoder frameResourceDecoder = new GifFrameResourceDecoder(bitmapPool);
      GifFrameModelLoader frameModelLoader = new GifFrameModelLoader();
      Encoder<GifDecoder> sourceEncoder = NullEncoder.get();
      return Glide.with(context).using(frameModelLoader, GifDecoder.class).load(gifDecoder).as(Bitmap.class).sourceEncoder(sourceEncoder).decoder(frameResourceDecoder).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height);
   }

   private void loadNextFrame() {
      // Returns without effect when stopped or when a frame is still in flight; onFrameReady
      // lowers isLoadPending before calling again.
      if(this.isRunning && !this.isLoadPending) {
         this.isLoadPending = true;
         // The decoder advances before the target is built, so the target records the index of the
         // frame this request produces.
         this.gifDecoder.advance();
         // Example: uptime 5000 ms and a next delay of 100 ms gives 5100, so a bitmap decoded in
         // 30 ms still waits until 5100.
         long targetTime = SystemClock.uptimeMillis() + this.gifDecoder.getNextDelay();
         GifFrameLoader.DelayTarget target = new GifFrameLoader.DelayTarget(this.handler, this.gifDecoder.getCurrentFrameIndex(), targetTime);
         // A fresh FrameSignature gives each request a distinct key even though the model, the
         // decoder, is always the same.
         this.requestBuilder.signature(new GifFrameLoader.FrameSignature()).into(target);
      }
   }

   /**
    * Has no effect while running; otherwise it also lifts the cleared state so arriving frames are
    * shown again.
    */
   public void start() {
      if(!this.isRunning) {
         this.isRunning = true;
         this.isCleared = false;
         this.loadNextFrame();
      }
   }

   public void setFrameTransformation(Transformation<Bitmap> transformation) {
      if(transformation == null) {
         throw new NullPointerException("Transformation must not be null");
      } else {
         this.requestBuilder = this.requestBuilder.transform(new Transformation[]{transformation});
      }
   }

   void onFrameReady(GifFrameLoader.DelayTarget frame) {
      // A frame arriving after clear is not shown; it goes straight back for clearing as message
      // 2.
      if(this.isCleared) {
         this.handler.obtainMessage(2, frame).sendToTarget();
      } else {
         // The old frame is cleared only after the callback has the new one, so a bitmap is
         // released only once it has been replaced.
         GifFrameLoader.DelayTarget previous = this.current;
         this.current = frame;
         this.callback.onFrameReady(frame.index);
         if(previous != null) {
            this.handler.obtainMessage(2, previous).sendToTarget();
         }

         // Must be reset before loadNextFrame, or the pending guard would stop playback at this
         // frame.
         this.isLoadPending = false;
         this.loadNextFrame();
      }

   }

   /**
    * A frame already in flight is still shown when it arrives, but its loadNextFrame call then
    * does nothing.
    */
   public void stop() {
      this.isRunning = false;
   }

   public void clear() {
      this.stop();
      if(this.current != null) {
         Glide.clear(this.current);
         this.current = null;
      }

      this.isCleared = true;
   }

   public Bitmap getCurrentFrame() {
      return this.current != null?this.current.getResource():null;
   }

   // Message 1 delivers a loaded frame, message 2 clears a frame that is no longer shown.
   private class FrameLoaderCallback implements Handler.Callback {
      private FrameLoaderCallback() {
      }

      /**
       * Returns true only for message 1; for any other message it returns false, so Handler also
       * runs its own handleMessage.
       */
      public boolean handleMessage(Message msg) {
         if(msg.what == 1) {
            GifFrameLoader.DelayTarget target = (GifFrameLoader.DelayTarget)msg.obj;
            GifFrameLoader.this.onFrameReady(target);
            return true;
         } else {
            if(msg.what == 2) {
               Glide.clear((GifFrameLoader.DelayTarget)msg.obj);
            }

            return false;
         }
      }
   }

   /**
    * Used only as a request signature: two signatures are equal only when they hold equal UUIDs.
    */
   static class FrameSignature implements Key {
      private final UUID uuid;

      public FrameSignature() {
         this(UUID.randomUUID());
      }

      FrameSignature(UUID uuid) {
         this.uuid = uuid;
      }

      /**
       * Throws on any call, so this key cannot be written into a disk cache key.
       */
      public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
         throw new UnsupportedOperationException("Not implemented");
      }

      public boolean equals(Object o) {
         if(o instanceof GifFrameLoader.FrameSignature) {
            GifFrameLoader.FrameSignature other = (GifFrameLoader.FrameSignature)o;
            return other.uuid.equals(this.uuid);
         } else {
            return false;
         }
      }

      public int hashCode() {
         return this.uuid.hashCode();
      }
   }

   static class DelayTarget extends SimpleTarget<Bitmap> {
      private final Handler handler;
      private final int index;
      private final long targetTime;
      private Bitmap resource;

      public DelayTarget(Handler handler, int index, long targetTime) {
         this.handler = handler;
         this.index = index;
         this.targetTime = targetTime;
      }

      public Bitmap getResource() {
         return this.resource;
      }

      /**
       * If decoding took longer than the delay, targetTime is already past and the message runs as
       * soon as the looper reaches it.
       */
      public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
         this.resource = resource;
         Message msg = this.handler.obtainMessage(1, this);
         this.handler.sendMessageAtTime(msg, this.targetTime);
      }
   }

   /**
    * Called on the handler's thread with each new frame's index.
    */
   public interface FrameCallback {
      void onFrameReady(int index);
   }
}
