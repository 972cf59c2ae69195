/*
 * Pairs a display label with a system name; toString returns the label, so anything showing this
 * object via toString shows the label.
 */
package biz.teltaren.librivox;

import java.io.Serializable;

public class Genre implements Serializable {
  private static final long serialVersionUID = 1L;
  public String displayName;
  public String systemName;
  public Genre(String display, String system) {
    displayName = display;
    systemName = system;
  }
  @Override
  public String toString() {
    return displayName;
  }
}
