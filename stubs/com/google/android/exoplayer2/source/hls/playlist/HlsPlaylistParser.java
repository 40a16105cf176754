// Stand-in for ExoPlayer's HlsPlaylistParser (outside library).
package com.google.android.exoplayer2.source.hls.playlist;

public class HlsPlaylistParser {}
