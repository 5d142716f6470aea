/*
 * Declares an empty package-private generic interface with type parameter T.
 */
package com.ixdenor.analytics.mobile.util;

interface TypedCallback<T> {
}
