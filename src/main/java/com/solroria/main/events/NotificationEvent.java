/*
 * Pairs a notification with the next pid and the previous pid it concerns. All three are set once
 * in the constructor and read through getters, with no setters.
 */
package com.solroria.main.events;

import com.solroria.common.models.leap.Notification;

public class NotificationEvent {

  private final Notification notification;
  private String nextPid;
  private String previousPid;

  public NotificationEvent(Notification notification, String nextPid, String previousPid) {
    this.notification = notification;
    this.nextPid = nextPid;
    this.previousPid = previousPid;
  }

  public Notification getNotification() {
    return notification;
  }

  public String getNextPid() {
    return this.nextPid;
  }

  public String getPreviousPid() {
    return this.previousPid;
  }
}
