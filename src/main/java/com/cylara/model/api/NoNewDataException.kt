/*
 * Declares an ApiException subclass signalling that no new data came back.
 */
package com.cylara.model.api

import com.cylara.model.api.JsonFetcher.ApiException

class NoNewDataException(message: String) : ApiException(message)
