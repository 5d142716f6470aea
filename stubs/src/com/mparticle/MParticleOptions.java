// Stand-in for the mParticle Android SDK (com.mparticle:android-core), which no registry here serves.
package com.mparticle;

import android.content.Context;

import com.mparticle.identity.BaseIdentityTask;
import com.mparticle.identity.IdentityApiRequest;

/** Start settings: the app context and the workspace key and secret. */
public class MParticleOptions {
  private final Context context;
  private final String apiKey;
  /**
   * The secret is stored here, but no getter returns it, whereas the SDK's options also give it
   * back through getApiSecret().
   */
  private final String apiSecret;
  private final IdentityApiRequest identifyRequest;
  private final BaseIdentityTask identifyTask;
  private final MParticle.LogLevel logLevel;
  private final MParticle.Environment environment;

  private MParticleOptions(Builder builder) {
    this.context = builder.context;
    this.apiKey = builder.apiKey;
    this.apiSecret = builder.apiSecret;
    this.identifyRequest = builder.identifyRequest;
    this.identifyTask = builder.identifyTask;
    this.logLevel = builder.logLevel;
    this.environment = builder.environment;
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

  /** The identify request made at start, or null. */
  public IdentityApiRequest getIdentifyRequest() {
    return identifyRequest;
  }

  /** Told the outcome of the identify request made at start, or null. */
  public BaseIdentityTask getIdentifyTask() {
    return identifyTask;
  }

  public MParticle.LogLevel getLogLevel() {
    return logLevel;
  }

  public MParticle.Environment getEnvironment() {
    return environment;
  }

  public static class Builder {
    private final Context context;
    private String apiKey;
    private String apiSecret;
    private IdentityApiRequest identifyRequest;
    private BaseIdentityTask identifyTask;
    private MParticle.LogLevel logLevel = MParticle.LogLevel.ERROR;
    private MParticle.Environment environment = MParticle.Environment.AutoDetect;

    Builder(Context context) {
      this.context = context;
    }

    public Builder credentials(String apiKey, String apiSecret) {
      this.apiKey = apiKey;
      this.apiSecret = apiSecret;
      return this;
    }

    public Builder identify(IdentityApiRequest request) {
      this.identifyRequest = request;
      return this;
    }

    public Builder identifyTask(BaseIdentityTask task) {
      this.identifyTask = task;
      return this;
    }

    public Builder logLevel(MParticle.LogLevel logLevel) {
      this.logLevel = logLevel;
      return this;
    }

    public Builder environment(MParticle.Environment environment) {
      this.environment = environment;
      return this;
    }

    public MParticleOptions build() {
      return new MParticleOptions(this);
    }
  }
}
