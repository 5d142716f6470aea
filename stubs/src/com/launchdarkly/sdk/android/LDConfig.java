// Stand-in for the LaunchDarkly Android client SDK (com.launchdarkly.sdk.android.LDConfig), not served here.
package com.launchdarkly.sdk.android;

/** Client settings; the stand-in keeps only the mobile key. */
public final class LDConfig {
  private final String mobileKey;

  private LDConfig(String mobileKey) {
    this.mobileKey = mobileKey;
  }

  public String getMobileKey() {
    return mobileKey;
  }

  public static final class Builder {
    private String mobileKey;

    public Builder mobileKey(String mobileKey) {
      this.mobileKey = mobileKey;
      return this;
    }

    public LDConfig build() {
      return new LDConfig(mobileKey);
    }
  }
}
