// Stand-in for the mParticle Android SDK (com.mparticle:android-core), which no registry here serves.
package com.mparticle.identity;

/** A finished identity request: the user it left current. */
public class IdentityApiResult {
  private final MParticleUser user;

  IdentityApiResult(MParticleUser user) {
    this.user = user;
  }

  public MParticleUser getUser() {
    return user;
  }
}
