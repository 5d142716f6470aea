// Stand-in for the mParticle Android SDK (com.mparticle:android-core), which no registry here serves.
package com.mparticle.identity;

public interface TaskSuccessListener {
  void onSuccess(IdentityApiResult result);
}
