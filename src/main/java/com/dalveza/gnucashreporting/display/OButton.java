/*
 * A JButton carrying one attached value, which click handlers read back through getValue.
 */
package com.dalveza.gnucashreporting.display;

import javax.swing.JButton;

public class OButton<T> extends JButton {
  private T value;

  public OButton(String s) {
    super(s);
  }

  public T getValue() {
    return value;
  }

  public void setValue(T value) {
    this.value = value;
  }
}
