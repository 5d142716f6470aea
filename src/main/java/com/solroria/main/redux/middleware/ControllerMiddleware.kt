package com.solroria.main.redux.middleware

import com.solroria.main.redux.state.AppState
import org.rekotlin.Action
import org.rekotlin.DispatchFunction

// Passes every action on to the next dispatcher unchanged.
val controllerMiddleware = { dispatch: DispatchFunction, _: () -> AppState? ->
    { next: DispatchFunction ->
        { action: Action ->
            next(action)
        }
    }
}
