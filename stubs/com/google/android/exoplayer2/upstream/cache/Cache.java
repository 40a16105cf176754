// Stand-in for ExoPlayer's Cache (outside library).
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {}
