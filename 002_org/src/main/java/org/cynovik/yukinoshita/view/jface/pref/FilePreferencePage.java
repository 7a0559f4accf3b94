/*
 * Preference page for file handling: the file dialog style, the drives the dialog should ignore,
 * and an ordered list of charset options. The dialog style editor is always added. The drive and
 * charset editors are added only when the platform reports at least one file system root. Each
 * editor stores its value under a context key through a codec that turns the selection into a
 * stored string. createPreferenceNode registers the page by class name so the dialog builds it on
 * demand.
 */
package org.cynovik.yukinoshita.view.jface.pref;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Composite;
import org.cynovik.jface.linecodec.CheckGroupFieldEditor;
import org.cynovik.jface.linecodec.SelectOrderFieldEditor;
import org.cynovik.linecodec.CharsetArrayCodec;
import org.cynovik.linecodec.FileArrayCodec;
import org.cynovik.ml.Message;
import org.cynovik.util.CharsetLabeler;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.view.jface.dlg.ExplorerLikeFileChooser;
import org.cynovik.yukinoshita.view.jface.dlg.FileDialogStyle;
import org.cynovik.yukinoshita.view.jface.dlg.IgoFileDialog;

/**
 * ファイル設定
 */
public class FilePreferencePage extends FieldEditorPreferencePage
{
	/** ノードタイトル */
	private static final Message NT_TITLE = new Message(FilePreferencePage.class, "ntTitle");
	/** 選択されていない文字セットのラベル */
	private static final Message LB_NO_OPTION_CHARSETS = //
			new Message(FilePreferencePage.class, "lbNoOptionCharsets");
	/** 選択された文字セットのラベル */
	private static final Message LB_OPTION_CHARSET = //
			new Message(FilePreferencePage.class, "lbOptionCharsets");

	/** PreferenceNode を作成する */
	public static PreferenceNode createPreferenceNode(final String id)
	{
		String clazz = FilePreferencePage.class.getName();
		// The dialog creates the page from this class name by reflection when it is first shown.
		return new PreferenceNode(id, NT_TITLE.get(), null, clazz);
	}

	/** コンストラクタ */
	public FilePreferencePage()
	{
		super(FLAT);
	}

	/** {@inheritDoc} */
	@Override
	protected void createFieldEditors()
	{
		Composite parent = getFieldEditorParent();

		addField(FieldEditorBuilder.buildForEnum(parent, IgoFileDialog.FILE_DIALOG_STYLE, FileDialogStyle.class, 2));

		{
			// ignore option
			File[] roots = File.listRoots();
			// If listRoots returns null or an empty array, the page shows only the dialog style
			// editor, without the drive or charset editors.
			if (roots != null && roots.length != 0)
			{
				// Each root path is both the label and the stored value; for example, a system
				// with the single root "/" gives one row {"/", "/"}.
				String[][] labelAndValues = new String[roots.length][];
				for (int i = 0; i < labelAndValues.length; ++i)
				{
					String s = roots[i].getAbsolutePath();
					labelAndValues[i] = //
							new String[] { s, s };
				}
				StringBuilder ss = new StringBuilder();
				// The label is the ORIGINAL style's string in brackets followed by the setting's
				// display name, marking the option as belonging to that dialog style.
				ss.append('[').append(FileDialogStyle.ORIGINAL.toString()).append(']').append(' ')
						.append(ExplorerLikeFileChooser.IGNORE_DRIVES.displayName());
				// FileArrayCodec converts the checked roots to and from the stored value under the
				// IGNORE_DRIVES id.
				addField(new CheckGroupFieldEditor<>(ExplorerLikeFileChooser.IGNORE_DRIVES.id(),
						//
						ss.toString(), parent, labelAndValues, 4, new FileArrayCodec()));

				Yukinoshita context = Yukinoshita.instance();
				{
					// set charset options
					List<Charset> available = new ArrayList<>();
					// Decode-only charsets and those the application reports as invalid are left
					// out; availableCharsets returns them sorted by canonical name.
					for (Charset cs : Charset.availableCharsets().values())
					{
						if (!cs.canEncode() //
								|| context.isInvalidCharset(cs))
							continue;
						available.add(cs);
					}
					// The user picks and orders charsets from this list; CharsetArrayCodec stores
					// the ordered choice and CharsetLabeler supplies the display text.
					addField(new SelectOrderFieldEditor<>(Context.CHARSET_OPTIONS.id(),
							Context.CHARSET_OPTIONS.displayName(), LB_NO_OPTION_CHARSETS.get(),
							LB_OPTION_CHARSET.get(), parent, available, new CharsetArrayCodec(),
							new CharsetLabeler()));
				}
			}
		}
	}
}
