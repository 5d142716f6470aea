// Stand-in for the mParticle Android SDK (com.mparticle:android-core), which no registry here serves.
package com.mparticle.identity;

import com.mparticle.MParticle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The identities a login, logout, identify or modify request names. */
public class IdentityApiRequest {
  private final String customerId;
  private final Map<MParticle.IdentityType, String> userIdentities;

  private IdentityApiRequest(Builder builder) {
    this.customerId = builder.customerId;
    this.userIdentities = Collections.unmodifiableMap(new HashMap<>(builder.userIdentities));
  }

  public static Builder withEmptyUser() {
    return new Builder();
  }

  public String getCustomerId() {
    return customerId;
  }

  public Map<MParticle.IdentityType, String> getUserIdentities() {
    return userIdentities;
  }

  public static class Builder {
    private String customerId;
    private final Map<MParticle.IdentityType, String> userIdentities = new HashMap<>();

    /**
     * The customer id is kept apart from the identity map, so getUserIdentities() leaves it out;
     * the SDK's builder files it as a CustomerId identity instead.
     */
    public Builder customerId(String customerId) {
      this.customerId = customerId;
      return this;
    }

    public Builder userIdentity(MParticle.IdentityType type, String value) {
      if (value == null) {
        userIdentities.remove(type);
      } else {
        userIdentities.put(type, value);
      }
      return this;
    }

    public Builder email(String email) {
      return userIdentity(MParticle.IdentityType.Email, email);
    }

    public IdentityApiRequest build() {
      return new IdentityApiRequest(this);
    }
  }
}
