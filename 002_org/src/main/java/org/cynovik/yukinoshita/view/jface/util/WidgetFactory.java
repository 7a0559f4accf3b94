/*
 * Static helpers that build SWT widgets after rejecting a null parent through ArgumentChecker.
 * Each helper ORs fixed style bits into the caller's style: smooth sash forms with 5-pixel sashes,
 * etched-shadow groups, and check or radio buttons.
 */
package org.cynovik.yukinoshita.view.jface.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.cynovik.swt.USashForm;
import org.cynovik.lang.ArgumentChecker;

public class WidgetFactory
{
	/**
	 * The constructor is protected, so the class cannot be instantiated from outside its package,
	 * though it can still be subclassed.
	 */
	protected WidgetFactory() {}

	public static USashForm createUSashForm(Composite parent, int style)
	{
		ArgumentChecker.throwIfNull(parent);
		USashForm sashForm = new USashForm(parent, style | SWT.SMOOTH);
		sashForm.setSashWidth(5);
		return sashForm;
	}

	public static Group createGroup(Composite parent, int style)
	{
		ArgumentChecker.throwIfNull(parent);
		return new Group(parent, style | SWT.SHADOW_ETCHED_IN);
	}

	public static Button createCheckButton(Composite parent, int style)
	{
		ArgumentChecker.throwIfNull(parent);
		return new Button(parent, style | SWT.CHECK | 0x800000);
	}

	public static Button createRadioButton(Composite parent, int style)
	{
		ArgumentChecker.throwIfNull(parent);
		return new Button(parent, style | SWT.RADIO | 0x800000);
	}
}
