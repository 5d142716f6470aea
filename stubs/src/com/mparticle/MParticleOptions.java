// Stand-in for the mParticle Android SDK (com.mparticle:android-core), which no registry here serves.
package com.mparticle;

import android.content.Context;

/** Start settings: the app context and the workspace key and secret. */
public class MParticleOptions {
  private final Context context;
  private final String apiKey;
  private final String apiSecret;

  private MParticleOptions(Builder builder) {
    this.context = builder.context;
    this.apiKey = builder.apiKey;
    this.apiSecret = builder.apiSecret;
  }

  public static Builder builder(Context context) {
    return new Builder(context);
  }

  public Context getContext() {
    return context;
  }

  public String getApiKey() {
    return apiKey;
  }

  public static class Builder {
    private final Context context;
    private String apiKey;
    private String apiSecret;

    Builder(Context context) {
      this.context = context;
    }

    public Builder credentials(String apiKey, String apiSecret) {
      this.apiKey = apiKey;
      this.apiSecret = apiSecret;
      return this;
    }

    public MParticleOptions build() {
      return new MParticleOptions(this);
    }
  }
}
