// Stand-in for ExoPlayer's DefaultBandwidthMeter (outside library).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {}
