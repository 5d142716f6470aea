/*
 * Holds a "Channels" module, which reuses every field of ShortcutsModule and its branding lookup
 * under its own type name.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = ChannelsModule::class)
class ChannelsModule : ShortcutsModule()
