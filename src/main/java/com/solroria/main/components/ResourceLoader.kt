/*
 * A contract for loading a Resource, with a disposable lifecycle.
 */
package com.solroria.main.components

import com.solroria.common.models.Resource
import io.reactivex.disposables.Disposable

interface ResourceLoader : Disposable {

  override fun dispose()

  override fun isDisposed(): Boolean

  fun loadResource(resource: Resource)
}
