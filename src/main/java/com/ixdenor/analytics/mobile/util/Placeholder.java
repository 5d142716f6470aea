package com.ixdenor.analytics.mobile.util;

/* Empty class with no members. */
final public class Placeholder {
}
