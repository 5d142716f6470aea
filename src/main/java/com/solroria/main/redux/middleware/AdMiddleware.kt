/*
 * Pass-through middleware that forwards every action to the next stage unchanged and dispatches
 * nothing of its own.
 */
package com.solroria.main.redux.middleware

import com.solroria.main.redux.state.AppState
import org.rekotlin.Middleware

val adMiddleware:
        Middleware<AppState> =
    { dispatch, _ ->
        { next ->
            { action ->
                next(action)
            }
        }
    }
