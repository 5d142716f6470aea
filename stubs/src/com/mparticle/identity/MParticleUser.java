// Stand-in for the mParticle Android SDK (com.mparticle:android-core), which no registry here serves.
package com.mparticle.identity;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

/** One user: its mParticle id, customer id, identities and attributes. */
public class MParticleUser {
  private final long id;
  private String customerId;
  private final Map<MParticle.IdentityType, String> identities = new HashMap<>();
  private final Map<String, Object> userAttributes = new HashMap<>();

  MParticleUser(long id, String customerId) {
    this.id = id;
    this.customerId = customerId;
  }

  public long getId() {
    return id;
  }

  String getCustomerId() {
    return customerId;
  }

  void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  Map<MParticle.IdentityType, String> getIdentities() {
    return identities;
  }

  public Map<MParticle.IdentityType, String> getUserIdentities() {
    return new HashMap<>(identities);
  }

  /**
   * Attributes live only in this object's map, whereas the SDK stores user attributes and uploads
   * them to mParticle.
   */
  public synchronized boolean setUserAttribute(String key, Object value) {
    if (key == null) {
      return false;
    }
    userAttributes.put(key, value);
    return true;
  }

  public synchronized Map<String, Object> getUserAttributes() {
    return new HashMap<>(userAttributes);
  }
}
