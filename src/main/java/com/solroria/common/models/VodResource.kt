/*
 * Marks a resource as video on demand, carrying its Leap configuration.
 */
package com.solroria.common.models

import com.solroria.common.models.leap.Leap

class VodResource(val leapConfig: Leap) : Resource()
