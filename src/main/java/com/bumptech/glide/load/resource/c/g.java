package com.bumptech.glide.load.resource.c;

import com.bumptech.glide.Priority;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * Hands the GIF decoder itself to Glide as the data of a frame load; h then decodes its current
 * frame.
 */
class g implements ModelLoader<GifDecoder, GifDecoder> {

   public DataFetcher<GifDecoder> getResourceFetcher(final GifDecoder model, int width, int height) {
      return new DataFetcher<GifDecoder>() {
         public GifDecoder loadData(Priority priority) {
            return model;
         }

         public void cleanup() {
         }

         public String getId() {
            return String.valueOf(model.getCurrentFrameIndex());
         }

         public void cancel() {
         }
      };
   }
}
