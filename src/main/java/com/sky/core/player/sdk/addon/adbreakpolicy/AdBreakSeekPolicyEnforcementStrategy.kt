/*
 * Which of the ad breaks a seek passes over are played: the one closest to the seek target, the
 * one furthest from it, or all of them.
 */
package com.sky.core.player.sdk.addon.adbreakpolicy

enum class AdBreakSeekPolicyEnforcementStrategy { CLOSEST, FURTHEST, ALL }
