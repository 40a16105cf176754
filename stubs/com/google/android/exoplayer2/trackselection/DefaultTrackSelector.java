// Stand-in for ExoPlayer's DefaultTrackSelector (outside library).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {
  private final Parameters parameters = new Parameters();

  public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {}

  public Parameters getParameters() {
    return parameters;
  }

  /**
   * The argument is ignored here, so getParameters keeps the first object, while ExoPlayer stores
   * and applies it.
   */
  public void setParameters(Parameters parameters) {}

  public static final class Parameters {
    public ParametersBuilder buildUpon() {
      return new ParametersBuilder();
    }
  }

  public static final class ParametersBuilder {
    public ParametersBuilder setAllowMixedMimeAdaptiveness(boolean allowMixedMimeAdaptiveness) {
      return this;
    }

    public Parameters build() {
      return new Parameters();
    }
  }
}
