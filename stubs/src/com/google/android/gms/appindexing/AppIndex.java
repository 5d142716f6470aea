// Stand-in for Play services appindexing's AppIndex (not served): only the members the app calls.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

/**
 * The App Indexing API for a GoogleApiClient. The indexing service is not in this build: its
 * client never connects and reports the API as unavailable.
 */
public final class AppIndex {
  private static final Api.ClientKey<IndexingClient> CLIENT_KEY = new Api.ClientKey<>();

  private static final Api.AbstractClientBuilder<IndexingClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
      new Api.AbstractClientBuilder<IndexingClient, Api.ApiOptions.NoOptions>() {
        @Override
        public IndexingClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
          // Every argument is ignored, unlike the library's builder, which hands them to the
          // client it makes.
          return new IndexingClient();
        }
      };

  public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API", CLIENT_BUILDER, CLIENT_KEY);

  private AppIndex() {
  }

  /** A client with no service behind it. */
  static final class IndexingClient implements Api.Client {
    private String lastDisconnectMessage;

    @Override
    public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
      callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
    }

    @Override
    public void disconnect() {
      lastDisconnectMessage = null;
    }

    @Override
    public void disconnect(String reason) {
      lastDisconnectMessage = reason;
    }

    @Override
    public String getLastDisconnectMessage() {
      return lastDisconnectMessage;
    }

    @Override
    public boolean isConnected() {
      return false;
    }

    @Override
    public boolean isConnecting() {
      return false;
    }

    @Override
    public int getMinApkVersion() {
      return 0;
    }

    @Override
    public Intent getSignInIntent() {
      return null;
    }

    @Override
    public IBinder getServiceBrokerBinder() {
      return null;
    }

    @Override
    public String getEndpointPackageName() {
      return "";
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
      return Collections.emptySet();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
      writer.println(prefix + "AppIndex client: unavailable");
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
      callbacks.onSignOutComplete();
    }

    @Override
    public boolean providesSignIn() {
      return false;
    }

    @Override
    public boolean requiresAccount() {
      return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
      return false;
    }

    @Override
    public boolean requiresSignIn() {
      return false;
    }

    @Override
    public Feature[] getAvailableFeatures() {
      return new Feature[0];
    }

    @Override
    public Feature[] getRequiredFeatures() {
      return new Feature[0];
    }
  }
}
