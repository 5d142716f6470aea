/*
 * Checks that the pid extractor reads the digits after "pid=" both from a bare parameter and from
 * a full URL with more parameters.
 */
package com.solroria.main.datasources.notifications;

import org.junit.Assert;
import org.junit.Test;

public class RedirectNotificationPidExtractorTest {

  @Test
  public void testPidRedirectExtract() {
    RedirectNotificationPidExtractor extractor = new RedirectNotificationPidExtractor("pid=200024");
    Assert.assertEquals("200024", extractor.getPid());
  }

  @Test
  public void testUrlRedirectExtract() {
    // The '&' after the digits ends extraction.
    String url = "http://stage.cms.example/page/section/mobile-friendly-test?pid=200024&html=1";
    RedirectNotificationPidExtractor extractor = new RedirectNotificationPidExtractor(url);
    Assert.assertEquals("200024", extractor.getPid());
  }
}
