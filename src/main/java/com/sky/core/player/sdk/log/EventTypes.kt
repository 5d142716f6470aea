package com.sky.core.player.sdk.log

/*
 * The steps of video start-up that Event records. In each enum the first constant starts a step
 * and the last one ends it (Event.isStart, Event.isEnd); the start-up timer measures between them.
 */

/** The session, from start to first playing. */
enum class SessionEventType { Started, Playing }

/** A request (playout, DRM licence, ads): sent, then answered. */
enum class RequestEventType { Requested, Responded }

/** The player engine item, from creation to ready to play. */
enum class PlayerEngineEventType { Created, Ready }

/** The addons' initialisation. */
enum class AddonEventType { InitStarted, InitCompleted }

/** Time spent monitoring (subtracted from the start-up time). */
enum class MonitoringEventType { Started, Stopped }
