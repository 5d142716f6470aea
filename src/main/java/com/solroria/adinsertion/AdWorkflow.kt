/*
 * Sealed base type for ad workflows, so a `when` over them can be exhaustive.
 */
package com.solroria.adinsertion

sealed class AdWorkflow
