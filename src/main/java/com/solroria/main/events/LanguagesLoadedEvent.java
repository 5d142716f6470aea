/*
 * Carries two lists of MediaOption once languages load: one for audio tracks and one for closed
 * captions. Both lists are stored and returned as given, so callers share them with whoever built
 * the event.
 */
package com.solroria.main.events;

import com.solroria.adinsertion.models.MediaOption;

import java.util.List;

public class LanguagesLoadedEvent {
  private List<MediaOption> audioLanguages;
  private List<MediaOption> ccLanguages;

  private LanguagesLoadedEvent(List<MediaOption> audioLanguages, List<MediaOption> ccLanguages) {
    this.audioLanguages = audioLanguages;
    this.ccLanguages = ccLanguages;
  }

  public static LanguagesLoadedEvent create(List<MediaOption> audioLanguages, List<MediaOption> ccLanguages) {
    return new LanguagesLoadedEvent(audioLanguages, ccLanguages);
  }

  public List<MediaOption> getAudioLanguages() { return this.audioLanguages; }

  public List<MediaOption> getCCLanguages() { return this.ccLanguages; }
}
