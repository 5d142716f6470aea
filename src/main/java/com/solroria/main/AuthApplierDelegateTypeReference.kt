/*
 * Supplies a Kodein type token whose subclassing keeps the AuthApplierDelegate type readable at
 * runtime.
 */
package com.solroria.main

import com.solroria.main.auth.AuthApplierDelegate

import org.kodein.di.TypeReference

class AuthApplierDelegateTypeReference : TypeReference<AuthApplierDelegate>()
