/*
 * Maps named error conditions to numeric codes grouped by hundreds, where the first digit gives
 * the category: 1xx XML, 2xx response, 3xx wrapper, 4xx linear, 5xx non-linear, 6xx companion, 9xx
 * undefined and VPAID.
 */
package com.solroria.videoadvertising.vast.constants

/**
 * Every code is distinct, so searching values() for a matching code finds at most one constant; no
 * such lookup is defined here.
 */
enum class VastErrorCode(val code: Int) {
    // Xml error codes.
    XmlParsingError(100),
    /**
     * 101 and 102 share the XML range with the parsing error, so the category comes from the
     * hundreds digit, not from the wording of the name.
     */
    VastSchemaValidationError(101),
    VastVersionOfResponseNotSupported(102),

    // Vast response error codes.
    AdTraffickingError(200),
    MediaPlayerExpectingDifferentLinearity(201),
    MediaPlayerExpectingDifferentDuration(202),
    MediaPlayerExpectingDifferentSize(203),
    AdCategoryWasRequiredButNotProvided(204),
    InlineCategoryViolatesBlockedAdCategories(205),
    AdBreakShortened(206),

    // Wrapper error codes.
    GeneralWrapperError(300),
    /**
     * A timeout of a wrapper URI gets 301 in the wrapper group, separate from the media file
     * timeout at 402.
     */
    TimeoutOfVastWrapperUri(301),
    WrapperLimitReached(302),
    NoVastResponseFromWrapper(303),
    InlineResponseAdUnitFailure(304),

    // General linear error codes.
    GeneralLinearError(400),
    FileNotFound(401),
    MediaFileUriTimeout(402),
    UnsupportedMediaFile(403),
    /**
     * The linear codes jump from 403 to 405, and no constant uses 404.
     */
    ProblemDisplayingMediaFile(405),
    MissingMezzanineFile(406),
    MezzanineDownloadOrTranscodeInProgress(407),
    ConditionalAdRejected(408),
    InteractiveUnitNotExecuted(409),
    VerificationUnitNotExecuted(410),
    MezzanineDidNotMeetSpecification(411),

    // Non-Linear error codes.
    GeneralNonLinearAdsError(500),
    CreativeDimensionsAlignmentError(501),
    UnableToFetchNonLinearResource(502),
    UnsupportedNonLinearResource(503),

    // Companion error codes.
    GeneralCompanionAdsError(600),
    CompanionAdDimensionAlignmentError(601),
    UnableToDisplayCompanion(602),
    UnableToFetchCompanionResource(603),
    UnsupportedCompanionResourceType(604),

    // Undefined error codes.
    UndefinedError(900),

    // VPAID error codes.
    GeneralVPAIDError(901),
    /**
     * The VPAID codes 901 and 902 sit in the same hundred as UndefinedError at 900, so a
     * hundreds-digit check alone cannot tell them apart.
     */
    GeneralInteractiveCreativeFileError(902)
}
