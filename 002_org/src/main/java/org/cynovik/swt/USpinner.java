/*
 * Spinner that can be subclassed, because it turns off SWT's subclass check.
 */
package org.cynovik.swt;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * 継承して使える{@link Spinner}です。
 */
public class USpinner extends Spinner {

	public USpinner(final Composite parent, final int style) {
		super(parent, style);
	}

	/**
	 * SWTのサブクラス禁止の検査を行いません。
	 */
	@Override
	protected void checkSubclass() {
	}
}
