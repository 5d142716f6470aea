/*
 * Live workflow that carries only how the pre-roll break is handled.
 */
package com.solroria.adinsertion

class LivePrerollWorkflow(val prerollStrategy: PrerollStrategy) : AdWorkflow()
