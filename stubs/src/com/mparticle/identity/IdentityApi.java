// Stand-in for the mParticle Android SDK (com.mparticle:android-core), which no registry here serves.
package com.mparticle.identity;

/**
 * User identification. Without an mParticle server every request succeeds on the device: login and
 * identify make the request's user current, logout makes a new anonymous user current, modify
 * changes the current user's identities.
 */
public class IdentityApi {
  /** Failure codes a failed request's response may carry besides HTTP codes. */
  public static final int UNKNOWN_ERROR = -1;
  public static final int THROTTLE_ERROR = 429;
  public static final int BAD_REQUEST = 400;
  public static final int SERVER_ERROR = 500;

  private long nextMpid = 1;
  private MParticleUser currentUser = new MParticleUser(nextMpid++, null);

  public synchronized MParticleUser getCurrentUser() {
    return currentUser;
  }

  public synchronized MParticleTask<IdentityApiResult> login(IdentityApiRequest request) {
    return switchTo(request);
  }

  public synchronized MParticleTask<IdentityApiResult> identify(IdentityApiRequest request) {
    return switchTo(request);
  }

  public synchronized MParticleTask<IdentityApiResult> logout(IdentityApiRequest request) {
    currentUser = new MParticleUser(nextMpid++, null);
    currentUser.getIdentities().putAll(request.getUserIdentities());
    return MParticleTask.succeeded(new IdentityApiResult(currentUser));
  }

  public synchronized MParticleTask<IdentityApiResult> modify(IdentityApiRequest request) {
    if (request.getCustomerId() != null) {
      currentUser.setCustomerId(request.getCustomerId());
    }
    currentUser.getIdentities().putAll(request.getUserIdentities());
    return MParticleTask.succeeded(new IdentityApiResult(currentUser));
  }

  private MParticleTask<IdentityApiResult> switchTo(IdentityApiRequest request) {
    String customerId = request.getCustomerId();
    if (customerId == null || !customerId.equals(currentUser.getCustomerId())) {
      currentUser = new MParticleUser(nextMpid++, customerId);
    }
    currentUser.getIdentities().putAll(request.getUserIdentities());
    return MParticleTask.succeeded(new IdentityApiResult(currentUser));
  }
}
