/*
 * What the app hands CoreSDK.register to reach its video platform; OVPIntegrationProvider is the
 * form the SDK's OVP service calls.
 */
package com.sky.core.player.sdk.ovpService

interface VideoPlatformIntegrationProvider
