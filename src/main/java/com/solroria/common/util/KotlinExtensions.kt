/*
 * Small helpers: guardLet, ifLet and biLet unwrap several nullable values at once, guard and
 * tryOptional turn null or a thrown error into a chosen outcome, the sum functions fold a selector
 * over an Iterable, and expect logs instead of failing.
 */
package com.solroria.common.util

import com.solroria.common.time.ReTime

import timber.log.Timber

/**
 * Flattens an Array of optionals, providing the flattened values if the optionals are non-null,
 * or else executing the [closure] and throwing.
 *
 * Example usage:
 * ```
 * val (foo, bar, baz) = guardLet(fooOpt, barOpt, bazOpt) {
 *   throw NullPointerException()
 * }
 * ```
 */
internal inline fun <reified T: Any> guardLet(vararg elements: T?, closure: () -> Nothing): List<T> {
  // The all-non-null check comes first, so filterNotNull keeps every element in its original order
  // and destructuring matches the arguments; otherwise closure must throw, since it returns
  // Nothing.
  return if (elements.all { it != null }) {
    elements.filterNotNull()
  } else {
    closure()
  }
}

/**
 * Flattens an Array of optionals, providing the flattened values if the optionals are non-null,
 * otherwise a no-op.
 *
 * Example usage:
 * ```
 * ifLet(fooOpt, barOpt, bazOpt) {
 *   val (foo, bar, baz) = it
 * }
 * ```
 */
internal inline fun <reified T: Any> ifLet(vararg elements: T?, closure: (List<T>) -> Unit) {
  // If any element is null, closure is never called.
  if (elements.all { it != null }) {
    closure(elements.filterNotNull())
  }
}

/**
 * Invokes [block] with both values if neither is null, otherwise returns null.
 */
internal inline fun <T1: Any, T2: Any, R: Any> biLet(first: T1?, second: T2?, block: (T1, T2) -> R?): R? =
  if (first != null && second != null) block(first, second) else null


/**
 * Guards against a nullable value, providing the value if non-null,
 * or else executing the [block] and throwing.
 *
 * Example usage:
 * ```
 * val foo = fooOpt.guard {
 *   throw NullPointerException()
 * }
 * ```
 */
internal inline fun <reified T: Any> T?.guard(block: () -> Nothing): T =
  this ?: block()


/**
 * Catches every Throwable, so any failure becomes null; a null returned by expression looks the
 * same as a failure.
 */
internal inline fun <T> tryOptional(expression: () -> T): T? =
  try {
    expression()
  } catch (e: Throwable) {
    null
  }


/**
 * Calculates sum of all elements inside the [Iterable] performed on a specific property inside [selector]
 */
internal inline fun <T> Iterable<T>.sumForLong(selector: (T) -> Long): Long {
  // Long addition wraps silently on overflow.
  var sum = 0L
  for (element in this) {
    sum += selector(element)
  }
  return sum
}

/**
 * Calculates sum of all elements inside the [Iterable] performed on a specific property inside [selector]
 */
internal inline fun <T> Iterable<T>.sumForReTime(selector: (T) -> ReTime): ReTime {
  // An empty Iterable returns ZERO_TIME.
  var sum: ReTime = ReTime.ZERO_TIME
  for (element in this) {
    sum += selector(element)
  }
  return sum
}

/**
 * Only logs a warning and never throws; lazyMessage is evaluated only when value is false.
 */
internal inline fun expect(value: Boolean, lazyMessage: () -> String) {
  if (!value) {
    Timber.w(lazyMessage())
  }
}

internal inline fun Collection<Int>.isSequential(): Boolean {
  // Collections with zero or one element count as sequential.
  if (this.size > 1) {
    var previous: Int? = null
    for (current in this) {
      // Each value must be exactly one more than the one before it: [3,4,5] passes, while [3,5]
      // and [5,4] fail.
      if (previous != null && current - previous != 1) {
        return false
      }
      previous = current
    }
  }
  return true
}
