package com.solroria.androidadinsertion.model

/**
 *  a trivial implementation of android Pair class for data classes
 *  for LanguageSelection
 *  @param T mult types
 *  @param f, s first, second field
 */
class Pair<T : Any?>(val f: T, val s: T)
