// Stand-in for the outside library ReKotlin (org.rekotlin), which no registry here serves.
// Written from its callers: a single-store Redux with middleware, subscriptions with select and
// skipRepeats, and ReKotlin's own init action.
package org.rekotlin

interface Action

interface StateType

/** Dispatched when a store is built with no state, so the reducer makes the initial one. */
class ReKotlinInit : Action

typealias Reducer<ReducerStateType> = (action: Action, state: ReducerStateType?) -> ReducerStateType

typealias DispatchFunction = (Action) -> Unit

typealias Middleware<State> = (DispatchFunction, () -> State?) -> (DispatchFunction) -> DispatchFunction

interface StoreSubscriber<StoreSubscriberStateType> {
    fun newState(state: StoreSubscriberStateType)
}

/**
 * A chain from the store's state to what one subscriber receives: select maps it (a selected null
 * is not passed on), skipRepeats drops values equal (or judged equal) to the last one passed on.
 */
class Subscription<out State> internal constructor() {

    private val observers = mutableListOf<(State?, State) -> Unit>()

    internal fun newValues(old: @UnsafeVariance State?, new: @UnsafeVariance State) {
        observers.toList().forEach { it(old, new) }
    }

    private fun observe(observer: (State?, State) -> Unit) {
        observers.add(observer)
    }

    fun <Substate : Any> select(selector: (State) -> Substate?): Subscription<Substate> {
        val next = Subscription<Substate>()
        observe { old, new -> selector(new)?.let { next.newValues(old?.let(selector), it) } }
        return next
    }

    fun skipRepeats(isRepeat: (oldState: @UnsafeVariance State, newState: @UnsafeVariance State) -> Boolean): Subscription<State> {
        val next = Subscription<State>()
        observe { old, new ->
            if (old == null || !isRepeat(old, new)) next.newValues(old, new)
        }
        return next
    }

    fun skipRepeats(): Subscription<State> = skipRepeats { old, new -> old == new }

    internal fun whenNewValue(handler: (State) -> Unit) {
        observe { _, new -> handler(new) }
    }
}

class Store<State : StateType>(
    private val reducer: Reducer<State>,
    state: State?,
    middleware: List<Middleware<State>> = emptyList(),
    private val automaticallySkipRepeats: Boolean = true
) {
    private var current: State? = state

    val state: State get() = current ?: throw IllegalStateException("The store has no state yet")

    private val subscriptions = mutableListOf<Pair<Any, Subscription<State>>>()
    private var isDispatching = false

    /** The middleware chain, outermost first, ending in the reducer. */
    var dispatchFunction: DispatchFunction = middleware.reversed().fold({ action: Action -> defaultDispatch(action) }) {
        next, mw -> mw({ dispatch(it) }, { current })(next)
    }

    init {
        if (state == null) dispatch(ReKotlinInit())
    }

    fun dispatch(action: Action) {
        dispatchFunction(action)
    }

    private fun defaultDispatch(action: Action) {
        check(!isDispatching) { "Reducers may not dispatch actions" }
        val old = current
        isDispatching = true
        val new = try {
            reducer(action, current)
        } finally {
            isDispatching = false
        }
        current = new
        subscriptions.toList().forEach { it.second.newValues(old, new) }
    }

    fun <S : StoreSubscriber<State>> subscribe(subscriber: S) {
        subscribe(subscriber, null)
    }

    @Suppress("UNCHECKED_CAST")
    fun <SelectedState, S : StoreSubscriber<SelectedState>> subscribe(
        subscriber: S,
        transform: ((Subscription<State>) -> Subscription<SelectedState>)?
    ) {
        unsubscribe(subscriber)
        val root = Subscription<State>()
        var chain: Subscription<SelectedState> = transform?.invoke(root) ?: (root as Subscription<SelectedState>)
        if (automaticallySkipRepeats) chain = chain.skipRepeats()
        chain.whenNewValue { subscriber.newState(it) }
        subscriptions.add(subscriber to root)
        current?.let { root.newValues(null, it) }
    }

    fun <SelectedState> unsubscribe(subscriber: StoreSubscriber<SelectedState>) {
        subscriptions.removeAll { it.first === subscriber }
    }
}
