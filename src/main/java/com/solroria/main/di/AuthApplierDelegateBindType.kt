/*
 * Subclassing TypeReference captures AuthApplierDelegate as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.auth.AuthApplierDelegate
import org.kodein.di.TypeReference

class AuthApplierDelegateBindType : TypeReference<AuthApplierDelegate>()
