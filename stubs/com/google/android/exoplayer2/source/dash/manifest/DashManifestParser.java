// Stand-in for ExoPlayer's DashManifestParser (outside library).
package com.google.android.exoplayer2.source.dash.manifest;

public class DashManifestParser {}
