/*
 * Read-only pair of pids, the one redirected from and the one redirected to, passed to
 * PlayerEntitlement.
 */
package com.solroria.main.auth;

public class RedirectData {

  private String oldPid;
  private String newPid;

  public RedirectData(String oldPid, String newPid) {
    this.oldPid = oldPid;
    this.newPid = newPid;
  }

  public String getOldPid() {
    return oldPid;
  }

  public String getNewPid() {
    return newPid;
  }
}
