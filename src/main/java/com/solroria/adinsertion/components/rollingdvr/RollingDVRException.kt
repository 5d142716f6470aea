/*
 * Exception with a message, thrown when fragment rewriting cannot match its regex.
 */
package com.solroria.adinsertion.components.rollingdvr

class RollingDVRException(message: String) : Exception(message)
