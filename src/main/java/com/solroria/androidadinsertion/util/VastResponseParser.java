/*
 * Parses a VAST XML string into a Vast model through XmlParser. A parsed document with neither ads
 * nor errors gets a validation error added using the configured VAST error URL. Any exception,
 * including one thrown by parsing, is logged with its stack trace and returned as
 * Optional.ofNull() rather than thrown.
 */
package com.solroria.androidadinsertion.util;

import com.solroria.androidadinsertion.logging.AdInsertionLogger;
import com.solroria.androidadinsertion.model.VastConfig;
import com.solroria.androidadinsertion.model.vast.ErrorCode;
import com.solroria.androidadinsertion.model.vast.Vast;
import com.solroria.androidadinsertion.xml.XmlParser;

import java.util.Arrays;

public class VastResponseParser {
  private final AdInsertionLogger logger;
  private final String xml;
  private VastConfig vastConfig;

  public VastResponseParser(String xml, AdInsertionLogger logger, VastConfig vastConfig) {
    this.xml = xml;
    this.logger = logger;
    this.vastConfig = vastConfig;
  }

  public Optional<Vast> performRequest() {
    try {
      return doPerformRequest();
    } catch (Exception e) {
      logger.log("Error processing VAST response");
      logger.log(Arrays.toString(e.getStackTrace()));
      return Optional.ofNull();
    }
  }

  private Optional<Vast> doPerformRequest() throws Exception {
    Vast response = XmlParser.parse(xml, Vast.class);

    // Checks only for null, so a document with an empty but non-null ad list skips this step.
    if (response.getAds() == null && response.getErrors() == null) {
      VastErrorMapper.addErrors(response, vastConfig.getVastErrorUrl(), ErrorCode.VAST_VALIDATION);
    }

    return Optional.of(response);
  }
}
