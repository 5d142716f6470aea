/*
 * Gathers parameter values and builds a single Parameters object with the chosen URL encoding
 * option.
 */
package io.ktor.http

import io.ktor.util.StringValuesBuilder

public class ParametersBuilder(size: Int = 8, var urlEncodingOption: UrlEncodingOption = UrlEncodingOption.DEFAULT) : StringValuesBuilder(true, size) {

    fun build(): Parameters {
        // A second call fails with IllegalArgumentException.
        require(!built) { "ParametersBuilder can only build a single Parameters instance" }
        built = true
        return ParametersImpl(values, urlEncodingOption)
    }
}
