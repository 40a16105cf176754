/*
 * Robolectric tests of GifFrameLoader that drive the main looper by hand to check frame timing.
 * Each test builds a small three-frame GIF decoder whose bitmap provider records every bitmap it
 * hands out. The loader's callback records the index of each frame shown, and the tests then step
 * the looper to exact due times. The first test follows a full run through stop and clear. The
 * second clears the loader while the first frame is still loading.
 */
package com.bumptech.glide.load.resource.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.mitebex.playerpro.Loopback;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifFrameLoaderTest {
   private final Application app = RuntimeEnvironment.getApplication();
   private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
   /**
    * Filled by the loader's callback, one entry per frame shown, in order.
    */
   private final List<Integer> shown = new ArrayList<>();
   /**
    * Every bitmap the decoder obtained, so tests can count frame loads and check what went back to
    * the pool.
    */
   private final List<Bitmap> made = new ArrayList<>();

   /** A 2x1 GIF whose frames are red, green and blue, shown for 100, 200 and 300 ms. */
   private GifDecoder decoder() {
      ByteArrayOutputStream gif = new ByteArrayOutputStream();
      gif.write("GIF89a".getBytes(), 0, 6);
      gif.write(new byte[] {2, 0, 1, 0, (byte) 0x81, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0}, 0, 19);
      for (int i = 0; i < 3; i++) {
         // Graphic control (delay in 1/100 s), image descriptor, then LZW codes clear, i, i, end.
         gif.write(new byte[] {0x21, (byte) 0xF9, 4, 0, (byte) (10 * (i + 1)), 0, 0, 0,
               0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, (byte) (4 | i << 3 | i << 6), 10, 0}, 0, 23);
      }
      gif.write(0x3B);
      byte[] data = gif.toByteArray();
      // Nothing is reused here: each obtain makes a new bitmap and release ignores its argument,
      // so made.size() counts obtain calls.
      GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
         public Bitmap obtain(int width, int height, Bitmap.Config config) {
            made.add(Bitmap.createBitmap(width, height, config));
            return made.get(made.size() - 1);
         }

         public void release(Bitmap bitmap) {
         }
      });
      // The header is parsed from the same bytes that are then decoded.
      decoder.setData(new GifHeaderParser().setData(data).parseHeader(), data);
      return decoder;
   }

   /** Runs the main looper until a loaded frame waits there, due later, and returns its due time. */
   private long awaitFrame() {
      // Idles the looper over and over. A pending task due later than now is taken to be the
      // loaded frame waiting for its display time.
      Loopback.idleUntil(() -> {
         looper.idle();
         return looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis();
      });
      // Returned in uptime milliseconds, to compare with start plus the frame delays.
      return looper.getNextScheduledTaskTime().toMillis();
   }

   private boolean releasedToPool(Bitmap bitmap) {
      // Asks the pool for a bitmap of the frames' 2x1 size and config; getting the same instance
      // back shows it was put there.
      return Glide.get(app).getBitmapPool().get(2, 1, bitmap.getConfig()) == bitmap;
   }

   @Test
   public void showsFramesOneAtATimeOnTimeThenStopsAndClears() throws Exception {
      GifDecoder gif = decoder();
      GifFrameLoader loader = new GifFrameLoader(app, shown::add, gif, 2, 1);
      long start = SystemClock.uptimeMillis();
      loader.start();
      // Frame 0 is scheduled for start + 100 ms, its own delay.
      assertEquals(start + 100, awaitFrame());
      // One millisecond before the due time nothing is shown, and the next millisecond shows frame
      // 0.
      looper.idleFor(Duration.ofMillis(99));
      assertEquals(Arrays.asList(), shown);
      looper.idleFor(Duration.ofMillis(1));
      assertEquals(Arrays.asList(0), shown);
      assertEquals(Color.RED, loader.getCurrentFrame().getPixel(0, 0));

      // Delays add up: frame 1 is due at 100 + 200 = 300 ms, and frame 2 at 300 + 300 = 600 ms.
      assertEquals(start + 300, awaitFrame());
      looper.idleFor(Duration.ofMillis(200));
      assertEquals(Arrays.asList(0, 1), shown);
      assertEquals(Color.GREEN, loader.getCurrentFrame().getPixel(0, 0));

      // Stopped: the frame already loading still shows, and no further frame loads.
      loader.stop();
      // Frame 2 was already loading at stop, so it still arrives on time at start + 600.
      assertEquals(start + 600, awaitFrame());
      looper.idleFor(Duration.ofMillis(300));
      assertEquals(Color.BLUE, loader.getCurrentFrame().getPixel(0, 0));
      // A next load would have advanced the decoder past the last frame at once.
      assertEquals(2, gif.getCurrentFrameIndex());
      // A whole second more shows nothing new and makes no fourth bitmap, so no load followed the
      // stop.
      looper.idleFor(Duration.ofSeconds(1));
      assertEquals(Arrays.asList(0, 1, 2), shown);
      assertEquals(3, made.size());

      Bitmap last = loader.getCurrentFrame();
      // Clearing drops the current frame and hands its bitmap to the pool, where releasedToPool
      // finds it.
      loader.clear();
      assertNull(loader.getCurrentFrame());
      assertTrue(releasedToPool(last));
   }

   @Test
   public void frameArrivingAfterClearIsReleasedNotShown() throws Exception {
      GifFrameLoader loader = new GifFrameLoader(app, shown::add, decoder(), 2, 1);
      // clear comes right after start, while the first frame is still loading.
      loader.start();
      loader.clear();
      // The loaded frame still reaches the looper, and running past its due time must neither show
      // it nor keep it.
      awaitFrame();
      looper.idleFor(Duration.ofSeconds(1));
      assertEquals(Arrays.asList(), shown);
      assertNull(loader.getCurrentFrame());
      // The first bitmap made goes to the pool instead of becoming the current frame.
      assertTrue(releasedToPool(made.get(0)));
   }
}
