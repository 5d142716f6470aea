// Stand-in for Play services cast framework's CastOptions (not served): only the members the app calls.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

/** The receiver application id and media settings. */
public class CastOptions {
  private final String receiverApplicationId;
  private final CastMediaOptions castMediaOptions;

  private CastOptions(Builder builder) {
    this.receiverApplicationId = builder.receiverApplicationId;
    this.castMediaOptions = builder.castMediaOptions;
  }

  public String getReceiverApplicationId() {
    return receiverApplicationId;
  }

  public CastMediaOptions getCastMediaOptions() {
    return castMediaOptions;
  }

  public static final class Builder {
    private String receiverApplicationId;
    private CastMediaOptions castMediaOptions;

    public Builder setReceiverApplicationId(String receiverApplicationId) {
      this.receiverApplicationId = receiverApplicationId;
      return this;
    }

    public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
      this.castMediaOptions = castMediaOptions;
      return this;
    }

    public CastOptions build() {
      return new CastOptions(this);
    }
  }
}
