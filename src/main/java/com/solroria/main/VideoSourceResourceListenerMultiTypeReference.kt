/*
 * Kodein type token for a Multi3 holding a VideoSource, a Resource and an
 * AuthApplierCallbackListener. Kodein uses this bundle as the argument of a three-argument
 * factory.
 */
package com.solroria.main

import com.solroria.common.models.Resource
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.main.auth.AuthApplierCallbackListener

import org.kodein.di.Multi3
import org.kodein.di.TypeReference

class VideoSourceResourceListenerMultiTypeReference : TypeReference<Multi3<VideoSource, Resource, AuthApplierCallbackListener>>()
