/*
 * Lists the kinds of VMAP failure, each paired with its own exception that carries a fixed
 * message.
 */
package com.solroria.videoadvertising.vmap.constants

/**
 * Each constant builds its exception once, when the enum loads, so every use returns that same
 * instance; callers see only Exception.
 */
enum class VmapError(val exception: Exception) {
    InvalidXmlDocument(InvalidXmlDocumentException("Invalid XML Document")),
    InvalidVmapDocument(InvalidVmapDocumentException("Invalid VMAP Document")),
    UnableToParseDocument(UnableToParseDocumentException("Unable To Parse Document")),
    InternalError(InternalErrorException("Internal Error, Please Contact Library Maintainer"));

    // region Exceptions
    private class InvalidXmlDocumentException (message: String) : Exception (message)
    private class InvalidVmapDocumentException (message: String) : Exception (message)
    private class UnableToParseDocumentException (message: String) : Exception (message)
    private class InternalErrorException (message: String) : Exception (message)
    // endregion Exceptions
}
