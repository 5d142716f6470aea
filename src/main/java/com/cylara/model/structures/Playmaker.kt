/*
 * Declares a Video subclass with no extra fields, whose own type info defaults to Playmaker.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = Playmaker::class)
class Playmaker : Video()
