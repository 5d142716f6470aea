@file:JvmName("PairKt")

package com.solroria.main.model

// A pair whose two values share one type
typealias Pair<T> = kotlin.Pair<T, T>
