// Stand-in for the Ocellus analytics SDK (not served): what a client is configured with.
package com.nbcuni.ocellussdk.data

import com.nbcuni.ocellussdk.client.OcellusEnv
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.Device
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.Header

data class OcellusConfiguration(val env: OcellusEnv, val header: Header, val platform: Device.Platform)
