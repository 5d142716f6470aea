/*
 * Pulls the run of digits that follows "pid=" in a URL or query string.
 */
package com.solroria.main.datasources.notifications;

class RedirectNotificationPidExtractor {

  private final String url;

  public RedirectNotificationPidExtractor(String url) {
    this.url = url;
  }

  public String getPid() {
    int pidIndex = url.indexOf("pid=");
    if (pidIndex < 0) {
      return "";
    }

    // For "a?pid=200024&html=1" this gives "200024&html=1", and the loop below stops at '&',
    // returning "200024".
    String pidRestOfUrl = url.substring(pidIndex + 4);

    StringBuilder pid = new StringBuilder();

    for (char c : pidRestOfUrl.toCharArray()) {
      if (!Character.isDigit(c)) {
        break;
      }

      pid.append(c);
    }

    return pid.toString();
  }
}
