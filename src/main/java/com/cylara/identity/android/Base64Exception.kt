package com.cylara.identity.android

/** The text is not Base64: a character outside the Base64 alphabet, or a broken bit group. */
class Base64Exception : Exception()
