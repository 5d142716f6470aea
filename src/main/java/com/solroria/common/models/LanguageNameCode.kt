/*
 * Pairs a language name and code, and either may be null.
 */
package com.solroria.common.models

data class LanguageNameCode(val name: String?, val code: String?)
