// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth), not served here:
// the members the identity sign-in screens call. No Google account service exists, so every sign-in
// request fails as "no credential available" and the screens fall back as they do on a device
// without Google accounts.
package com.google.android.gms.auth.api.identity

import android.app.PendingIntent

class BeginSignInResult(val pendingIntent: PendingIntent)
