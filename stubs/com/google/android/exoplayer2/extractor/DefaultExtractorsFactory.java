// Stand-in for ExoPlayer's DefaultExtractorsFactory (outside library): takes the per-format
// flags; the stand-in player extracts nothing.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
  public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
    return this;
  }

  public DefaultExtractorsFactory setMp3ExtractorFlags(int flags) {
    return this;
  }

  public DefaultExtractorsFactory setMp4ExtractorFlags(int flags) {
    return this;
  }

  public DefaultExtractorsFactory setFragmentedMp4ExtractorFlags(int flags) {
    return this;
  }
}
