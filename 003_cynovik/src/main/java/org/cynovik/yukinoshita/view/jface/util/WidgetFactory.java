package org.cynovik.yukinoshita.view.jface.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.cynovik.swt.USashForm;
import org.cynovik.util.ArgumentChecker;

public class WidgetFactory {

  /**
   * Every sash form gets SWT.SMOOTH added to the caller's style bits.
   */
  public static SashForm createSashForm(Composite parent, int style) {
    ArgumentChecker.throwIfNull(parent);

    SashForm ret = new SashForm(parent, style|SWT.SMOOTH);
    // SashForm is given a 3-pixel sash, while USashForm is given 5.
    ret.SASH_WIDTH = 3;

    return ret;
  }

  public static USashForm createUSashForm(Composite parent, int style) {
    ArgumentChecker.throwIfNull(parent);

    USashForm ret = new USashForm(parent, style|SWT.SMOOTH);
    ret.setSashWidth(5);

    return ret;
  }


  /**
   * The constructor is protected because the class is used only through its static methods.
   */
  protected WidgetFactory() {
  }

}
