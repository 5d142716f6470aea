// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served): only the members the app calls.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/**
 * The messaging client. This build registers with no push service, so there is no registration
 * token: the token task fails and its success listeners are never called.
 */
public class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();

  private FirebaseMessaging() {
  }

  public static FirebaseMessaging getInstance() {
    return instance;
  }

  public Task<String> getToken() {
    return Tasks.forException(new IOException("No push service is registered in this build"));
  }
}
