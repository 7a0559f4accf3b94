/*
 * Both listener callbacks do nothing, so a subclass can override just one.
 */
package org.cynovik.swt;

public class EnumSelectionAdapter<T> implements EnumSelectionListener<T> {
   @Override
   public void itemSelected(T item) {}

   @Override
   public void defaultSelected(String text) {}
}
