/*
 * A TitleAreaDialog that stores a window title and a title-area text set before the dialog opens.
 * It applies both in createContents, once the shell and title area exist. Both texts default to
 * empty and reject null.
 */
package org.cynovik.jface;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.lang.ArgumentChecker;

/**
 * タイトル付き{@link TitleAreaDialog}.
 *
 *
 */
public class UTitleAreaDialog extends TitleAreaDialog
{
    private String shellTitle_;
    private String title_;


    public UTitleAreaDialog( final Shell parentShell )
    {
        super(parentShell);

        this.shellTitle_ = "";
        this.title_ = "";
    }


    @Override
    protected Control createContents(final Composite parent)
    {
        final Control result = super.createContents(parent);

        getShell().setText( this.shellTitle_ );
        // Calls super.setTitle because this class's setTitle only stores the text; calling it here
        // would just reassign the field.
        super.setTitle( this.title_ );

        return result;
    }


    /**
     * ウィンドウタイトルをセット。Nullは受け付けない。
     *
     * @param   shellTitle  タイトル
     */
    public void setShellTitle( final String shellTitle ) {
        ArgumentChecker.throwIfNull( shellTitle );
        this.shellTitle_ = shellTitle;
    }


    /**
     * 説明を設定。Nullは受け付けない。Before show.
     *
     * @param   title       タイトル
     */
    @Override
    public void setTitle( final String title ) {
        // Only stores the text. Once createContents has run, a call here no longer changes the
        // title shown.
        ArgumentChecker.throwIfNull( title );
        this.title_ = title;
    }
}
