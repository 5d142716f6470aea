/*
 * Type token for the VideoSource, PlayerVars and AuthApplierCallbackListener triple that keys a
 * Kodein multiton binding.
 */
package com.solroria.main.di

import com.solroria.common.models.PlayerVars
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.main.auth.AuthApplierCallbackListener
import org.kodein.di.Multi3
import org.kodein.di.TypeReference

class Multi3MultitonType : TypeReference<Multi3<VideoSource, PlayerVars, AuthApplierCallbackListener>>()
