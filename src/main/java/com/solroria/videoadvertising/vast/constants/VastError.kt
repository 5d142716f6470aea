/*
 * Pairs each failure kind with one exception object, so callers can throw or report a fixed, known
 * failure by picking an enum constant.
 */
package com.solroria.videoadvertising.vast.constants

/**
 * Each exception is built once, when the enum is first loaded, and every use shares that same
 * object; its stack trace is filled in at that moment, not where it is later thrown.
 */
enum class VastError(val exception: Exception) {
    InvalidXmlDocument(InvalidXMLDocumentException("Invalid XML Document")),
    InvalidVastDocument(InvalidVastDocumentException("Invalid VAST Document")),
    UnableToParseDocument(UnableToParseDocumentException("Unable To Parse Document")),
    WrapperLimitReached(WrapperLimitReachedException("Wrapper Limit Reached")),
    SingleRequestTimeLimitReached(SingleRequestTimeLimitReachedException("Single Request Time Limit Reached")),
    WrapperTimeLimitReached(WrapperTimeLimitReachedException("Wrapper Time Limit Reached")),
    InternalError(InternalErrorException("Internal Error, Please Contact Library Maintainer"))
    ;

    /**
     * The exception classes are private, so outside code can't catch them by type; it must compare
     * against a constant's exception or read its message.
     */
    private class InvalidXMLDocumentException(message: String): Exception(message)
    private class InvalidVastDocumentException(message: String): Exception(message)
    private class UnableToParseDocumentException(message : String) : Exception(message)
    private class WrapperLimitReachedException(message: String): Exception(message)
    private class SingleRequestTimeLimitReachedException(message: String): Exception(message)
    private class WrapperTimeLimitReachedException(message: String): Exception(message)
    private class InternalErrorException(message: String): Exception(message)
}
