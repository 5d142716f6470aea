/*
 * Empty abstract base with no state; subclasses define everything.
 */
package com.sky.core.player.addon.common.session;

public abstract class PlaylistData {

}
