// Stand-in for the mParticle Android SDK's BaseIdentityTask (not served): only the members the app calls.
package com.mparticle.identity;

import java.util.ArrayList;
import java.util.List;

/**
 * An identity request's outcome, told to listeners added before or after it is known: the SDK
 * fills it for the identify request made at start.
 */
public class BaseIdentityTask {
  private final List<TaskSuccessListener> successListeners = new ArrayList<>();
  private final List<TaskFailureListener> failureListeners = new ArrayList<>();
  private boolean complete;
  private IdentityApiResult result;
  private IdentityHttpResponse failure;

  public synchronized BaseIdentityTask addSuccessListener(TaskSuccessListener listener) {
    if (complete) {
      if (failure == null) {
        listener.onSuccess(result);
      }
    } else {
      successListeners.add(listener);
    }
    return this;
  }

  public synchronized BaseIdentityTask addFailureListener(TaskFailureListener listener) {
    if (complete) {
      if (failure != null) {
        listener.onFailure(failure);
      }
    } else {
      failureListeners.add(listener);
    }
    return this;
  }

  public synchronized void setSuccessful(IdentityApiResult result) {
    if (complete) {
      return;
    }
    complete = true;
    this.result = result;
    for (TaskSuccessListener listener : successListeners) {
      listener.onSuccess(result);
    }
  }

  public synchronized void setFailed(IdentityHttpResponse response) {
    if (complete) {
      return;
    }
    complete = true;
    this.failure = response;
    for (TaskFailureListener listener : failureListeners) {
      listener.onFailure(response);
    }
  }

  public synchronized boolean isComplete() {
    return complete;
  }

  public synchronized boolean isSuccessful() {
    return complete && failure == null;
  }

  public synchronized IdentityApiResult getResult() {
    return result;
  }
}
