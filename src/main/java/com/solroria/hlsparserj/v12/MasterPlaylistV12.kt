/*
 * A master playlist of version 12 syntax, built from its tag lines.
 */
package com.solroria.hlsparserj.v12

import com.solroria.hlsparserj.MasterPlaylist
import com.solroria.hlsparserj.tags.UnparsedTag

class MasterPlaylistV12(tags: MutableList<UnparsedTag>) : MasterPlaylist(tags)
