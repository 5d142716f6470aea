/*
 * Lets callers bind this CompositionLocal to values and decides how each bound value is stored in
 * a ValueHolder. provides and providesDefault both go through the subclass's defaultProvidedValue,
 * and providesDefault marks the result so it yields to an existing binding. providesComputed
 * builds a value evaluated from a lambda. On each provider pass, updatedStateOf gets the new
 * ProvidedValue and the previous holder, and reuses that holder where it can; otherwise
 * valueHolderOf builds a new one.
 */
package androidx.compose.runtime

/**
 * A [CompositionLocal] whose value can be provided to the composition with [provides],
 * [providesDefault] or [providesComputed].
 *
 * ```
 *  val Foo = staticCompositionLocalOf<Foo?> { null }
 *
 *  @Composable
 *  fun UseFoo() {
 *      val foo = Foo.current
 *      ...
 *  }
 *
 *  @Composable
 *  fun ProvideFoo() {
 *      CompositionLocalProvider(Foo provides value1) {
 *          // In Foo.current, value1 is available...
 *          CompositionLocalProvider(Foo provides value2) {
 *              // In Foo.current, value2 is available
 *              UseFoo()
 *          }
 *      }
 *  }
 * ```
 *
 * @see [compositionLocalOf]
 */
@Stable
abstract class ProvidableCompositionLocal<T>(
    defaultFactory: () -> T
) : CompositionLocal<T>(defaultFactory) {

    /**
     * Creates an instance of [ProvidedValue] that binds [value] to this [CompositionLocal].
     * [CompositionLocalProvider] will override the current value of this [CompositionLocal]
     * with [value].
     *
     * @see [CompositionLocalProvider]
     */
    infix fun provides(value: T): ProvidedValue<T> =
        defaultProvidedValue(value)

    /**
     * Creates an instance of [ProvidedValue] that binds [value] to this [CompositionLocal] only if
     * the value hasn't already been provided.
     */
    infix fun providesDefault(value: T): ProvidedValue<T> =
        defaultProvidedValue(value).ifNotAlreadyProvided()

    /**
     * Creates an instance of [ProvidedValue] that provides a value to this [CompositionLocal]
     * computed by [compute].
     */
    fun providesComputed(compute: (CompositionLocal<T>) -> T): ProvidedValue<T> =
        ProvidedValue(
            compositionLocal = this,
            value = null,
            explicitNull = false,
            state = null,
            mutationPolicy = null,
            compute = compute,
            isStatic = false,
        )

    /**
     * Any branch below that yields null falls through to the elvis operator, so a new holder is
     * built from the incoming value.
     */
    override fun updatedStateOf(
        value: ProvidedValue<T>,
        previous: ValueHolder<T>?
    ): ValueHolder<T> {
        return when {
            previous is DynamicValueHolder<*> && value.isDynamic -> {
                @Suppress("UNCHECKED_CAST")
                (previous as DynamicValueHolder<T>).also {
                    // The change is written into the existing state object instead of replacing
                    // the holder. For example, providing 2 after 1 sets state.value from 1 to 2 in
                    // place.
                    it.state.value = value.effectiveValue
                }
            }
            previous is StaticValueHolder<*> && value.isStatic -> {
                @Suppress("UNCHECKED_CAST")
                (previous as StaticValueHolder<T>).takeIf {
                    // A static holder is kept only when the new value equals the old one. Any
                    // change yields null here and a fresh StaticValueHolder below.
                    value.effectiveValue == it.value
                }
            }
            previous is ComputedValueHolder<*> -> {
                @Suppress("UNCHECKED_CAST")
                (previous as ComputedValueHolder<T>).takeIf {
                    // This is an identity check. A lambda that is a new instance on each pass,
                    // even with the same body, never matches and forces a new holder.
                    value.compute === it.compute
                }
            }
            else -> null
        } ?: valueHolderOf(value)
    }

    /**
     * isDynamic is tested first. A dynamic value reuses its supplied state, or else wraps
     * value.value in new mutable state under the given policy or structural equality.
     */
    private fun valueHolderOf(value: ProvidedValue<T>): ValueHolder<T> =
        when {
            value.isDynamic -> DynamicValueHolder<T>(
                value.state ?: mutableStateOf(
                    value.value,
                    value.mutationPolicy ?: structuralEqualityPolicy()
                )
            )
            value.compute != null -> ComputedValueHolder<T>(value.compute)
            // This branch is reached only for non-dynamic values that carry a state object, which
            // is wrapped as is.
            value.state != null -> DynamicValueHolder(value.state)
            // The value must have been provided and be not dynamic
            else -> StaticValueHolder(value.effectiveValue)
        }

    /**
     * Subclasses decide what provides builds, such as whether the result counts as static or
     * dynamic.
     */
    internal abstract fun defaultProvidedValue(value: T): ProvidedValue<T>
}
