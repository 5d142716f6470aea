/*
 * Declares Gender as a singleton object with no members or state.
 */
package com.cylara.identity.model

public object Gender
