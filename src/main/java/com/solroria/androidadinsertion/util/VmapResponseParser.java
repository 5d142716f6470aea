/*
 * Parses a VMAP XML string into a Vmap model through XmlParser. Any exception is logged through
 * Timber and turned into Optional.ofNull() rather than thrown.
 */
package com.solroria.androidadinsertion.util;

import com.solroria.androidadinsertion.model.vmap.Vmap;
import com.solroria.androidadinsertion.xml.XmlParser;

import timber.log.Timber;

public class VmapResponseParser {

  private final String xml;

  public VmapResponseParser(String response) {
    this.xml = response;
  }

  public Optional<Vmap> tryParse() {
    Vmap vmapResponse;

    try {
      vmapResponse = XmlParser.parse(xml, Vmap.class);
      return Optional.of(vmapResponse);
    } catch (Exception e) {
      Timber.e(e, "Unable to parse VmapResponse. Returning null response!");
      return Optional.ofNull();
    }
  }
}
