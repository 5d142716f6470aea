// Stand-in for the mParticle Android SDK (com.mparticle:android-core), which no registry here serves.
package com.mparticle.identity;

/** The outcome of an identity request; the stand-in's requests finish before the task is returned. */
public class MParticleTask<T> {
  private final T result;
  private final IdentityHttpResponse failure;

  private MParticleTask(T result, IdentityHttpResponse failure) {
    this.result = result;
    this.failure = failure;
  }

  static <T> MParticleTask<T> succeeded(T result) {
    return new MParticleTask<>(result, null);
  }

  public boolean isComplete() {
    return true;
  }

  public boolean isSuccessful() {
    return failure == null;
  }

  public T getResult() {
    return result;
  }

  @SuppressWarnings("unchecked")
  public MParticleTask<T> addSuccessListener(TaskSuccessListener listener) {
    if (failure == null) {
      listener.onSuccess((IdentityApiResult) result);
    }
    return this;
  }

  public MParticleTask<T> addFailureListener(TaskFailureListener listener) {
    if (failure != null) {
      listener.onFailure(failure);
    }
    return this;
  }
}
