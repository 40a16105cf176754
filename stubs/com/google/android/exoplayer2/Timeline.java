// Stand-in for ExoPlayer's Timeline (outside library): passed to listeners only.
package com.google.android.exoplayer2;

public class Timeline {}
