/*
 * Subclassing TypeReference captures NbcsAuthApplier as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.auth.NbcsAuthApplier
import org.kodein.di.TypeReference

class NbcsAuthApplierMultitonType : TypeReference<NbcsAuthApplier>()
