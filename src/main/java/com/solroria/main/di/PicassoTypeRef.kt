/*
 * Type token that lets Kodein key bindings on the Picasso image loader.
 */
package com.solroria.main.di

import com.squareup.picasso.Picasso

import org.kodein.di.TypeReference

class PicassoTypeRef : TypeReference<Picasso>()
