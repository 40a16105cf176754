// Stand-in for ExoPlayer's NoOpCacheEvictor (outside library): evicts nothing.
package com.google.android.exoplayer2.upstream.cache;

public final class NoOpCacheEvictor {}
