package com.cylara.fragments

import android.view.LayoutInflater
import android.view.ViewGroup

/** A view binding's static inflate(inflater, parent, attachToParent), as fragments take it. */
typealias Inflate<T> = (LayoutInflater, ViewGroup, Boolean) -> T
