/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the
 * warnings the engine raises when its buffer memory limiter starts or stops limiting. The
 * stand-in's engine has no memory limiter and raises neither.
 */
package com.comcast.helio.api.player

class MemoryLimiterInPlaceException(val usedMemoryInBytes: Long, val memoryLimitInBytes: Long) :
    Exception("Memory limiter in place: $usedMemoryInBytes of $memoryLimitInBytes bytes")

class MemoryLimiterRestoredException(val usedMemoryInBytes: Long, val memoryLimitInBytes: Long) :
    Exception("Memory limiter restored: $usedMemoryInBytes of $memoryLimitInBytes bytes")
