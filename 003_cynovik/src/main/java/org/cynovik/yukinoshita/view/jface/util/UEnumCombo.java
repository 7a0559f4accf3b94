/*
 * Wraps a read-only SWT drop-down that lists every element of one UEnum class, below a leading
 * empty entry. Combo index 0 is that empty entry, and element i of UEnum.getAll sits at combo
 * index i + 1. select, getSelected and getSelectedDatum all convert between the two with that
 * offset. createContents must run before any other method, because until then the combo field is
 * null.
 */
package org.cynovik.yukinoshita.view.jface.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.lang.NamedEnum;
import org.cynovik.lang.UEnum;
import org.cynovik.ml.MessageResource;
import org.cynovik.swt.WidgetContainer;
import org.cynovik.util.ArgumentChecker;

public class UEnumCombo<T extends UEnum> implements WidgetContainer {

  private static final MessageResource LB_EMPTY = new MessageResource(UEnumCombo.class, "lbEmpty");

  private final Class<T> clazz_;
  private Combo combo_;


  public UEnumCombo(Class<T> clazz) {
    ArgumentChecker.throwIfNull(clazz);
    // The generic bound is not checked at runtime, so a raw or unchecked class is rejected here
    // before it reaches UEnum.getAll.
    if (!UEnum.class.isAssignableFrom(clazz)) {
      throw new IllegalArgumentException();
    }
    clazz_ = clazz;
  }

  @Override
  public Control createContents(Composite parent) {
    combo_ = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
    // This entry at index 0 stands for "no value"; getSelected returns null for it.
    combo_.add(LB_EMPTY.get());

    UEnum[] elements = UEnum.getAll(clazz_);
    for (int i = 0; i < elements.length; i++) {
      StringBuilder buffer = new StringBuilder();
      // Each label is typeName, then ':' and displayName for a NamedEnum; typeName "X" with
      // displayName "Y" gives "X:Y".
      buffer.append(elements[i].typeName());
      if (elements[i] instanceof NamedEnum) {
        buffer.append(':');
        buffer.append(((NamedEnum)elements[i]).displayName());
      }
      combo_.add(buffer.toString());
    }
    if (combo_.getItemCount() != 0){
      combo_.select(0);
    }

    return combo_;
  }

  public void select(UEnum enumElement) {
    if (enumElement == null) {
      combo_.select(0);
      return;
    }
    // Starts at 1 to skip the empty entry: for elements [A, B], select(B) picks combo index 2.
    int index = 1;
    UEnum[] elements = UEnum.getAll(clazz_);
    for (int i = 0; i < elements.length; i++) {
      if (elements[i].equals(enumElement)) {
        combo_.select(index);
        return;
      }
      index++;
    }
    assert false:"Unknown enumElement :" + enumElement;
  }

  public void setText(String text) {
    combo_.setText(text);
  }

  public Combo getCombo() {
    return combo_;
  }

  @Override
  public void dispose() {
  }

  public void setEditable(boolean isEditMode) {
    combo_.setEnabled(isEditMode);
  }

  public UEnum getSelected() {
    int index = combo_.getSelectionIndex();
    // Covers both the empty entry (0) and no selection at all (-1).
    if (index <= 0) {
      return null;
    }
    // Undoes the offset: combo index 2 becomes element 1.
    --index;
    return UEnum.getAll(clazz_)[index];
  }

  public String getSelectedDatum() {
    int index = combo_.getSelectionIndex();
    // The empty entry yields "", whereas getSelected yields null for it.
    if (index == 0) {
      return "";
    }
    if (index == -1){
      return combo_.getText();
    }
    --index;
    UEnum[] elements = UEnum.getAll(clazz_);
    return elements[index].typeName().toString();
  }

  public boolean getEditable() {
    return combo_.getEnabled();
  }

}
