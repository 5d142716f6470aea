/*
 * Offers a static check that accepts any object, null included, and returns without doing
 * anything.
 */
package com.ixdenor.analytics.mobile.nbx.internal.util;

import androidx.annotation.Nullable;

public final class Nullables {
    // Intentionally empty.
    public static void check(@Nullable Object obj) {
    }
}
