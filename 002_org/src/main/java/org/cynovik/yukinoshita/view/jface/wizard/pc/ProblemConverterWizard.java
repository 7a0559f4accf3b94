/*
 * Two-page wizard that pairs a source selection page with ConvertingWizardPage. It listens for
 * page changes on its WizardDialog, and every time the conversion page is shown it passes the
 * source root and records from the first page to it. Finishing always succeeds, because the
 * conversion page does the real work and stays incomplete until a run ends.
 */
package org.cynovik.yukinoshita.view.jface.wizard.pc;

import java.io.File;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.cynovik.ml.Message;

public class ProblemConverterWizard extends Wizard {
	
	// private static final クラス定数
	
	private static final Message NT_TITLE = new Message(ProblemConverterWizard.class, "ntTitle");
	
	
	// private フィールド
	private final Listener listener_;
	
	private final SourceWizardPage sourcePage_;
	private final ConvertingWizardPage conversionPage_;
	
	
	// コンストラクタ
	
	public ProblemConverterWizard() {
		listener_ = new Listener();
		
		sourcePage_ = new SourceWizardPage();
		conversionPage_ = new ConvertingWizardPage();
		
		setWindowTitle(NT_TITLE.get());
		
		addPage(sourcePage_);
		addPage(conversionPage_);
	}
	
	// public メソッド (Wizard)
	
	public boolean performFinish() { return true; }
	
	/**
	 * Moves the page listener from any previous WizardDialog to the new one, so it is never
	 * registered twice; containers that are not a WizardDialog get no listener.
	 */
	public void setContainer(IWizardContainer container) {
		{
			IWizardContainer previous = getContainer();
			if (previous instanceof WizardDialog) {
				((WizardDialog)previous).removePageChangedListener(listener_);
			}
		}
		
		super.setContainer(container);
		
		if (container instanceof WizardDialog) {
			((WizardDialog)container).addPageChangedListener(listener_);
		}
	}
	
	// 内部クラス
	
	private class Listener implements IPageChangedListener {
		public void pageChanged(PageChangedEvent e) {
			// Runs every time the second page is shown, so going back and choosing other sources
			// reloads its table.
			if (e.getSelectedPage() == conversionPage_) {
				File sourceRoot = sourcePage_.getSourceRoot();
				assert sourceRoot != null;
				conversionPage_.setRecords(sourceRoot, sourcePage_.getRecords());
			}
		}
	}
	
}
