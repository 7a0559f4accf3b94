/*
 * Preference page for board display and editing settings, built as a flat list of field editors.
 * Each editor comes from FieldEditorBuilder, bound either to a context key or to a provider
 * context. createPreferenceNode gives the node only this class's name, so the page is created on
 * demand when the dialog first shows it.
 */
package org.cynovik.yukinoshita.view.jface.pref;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Composite;
import org.cynovik.ml.Message;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.view.jface.board.bp.BoardPainter;
import org.cynovik.yukinoshita.view.jface.board.sp.StonePainter;
import org.cynovik.yukinoshita.view.provider.blklp.BlockLabelProvider;
import org.cynovik.yukinoshita.view.provider.vlp.VariationLabelProvider;

/**
 * 盤面設定
 */
public class BoardPreferencePage extends FieldEditorPreferencePage
{
	/** メッセージ */
	private static final Message NT_TITLE = new Message(BoardPreferencePage.class, "ntTitle");

	/** PreferenceNode を作成する */
	public static PreferenceNode createPreferenceNode(final String id)
	{
		String clazz = BoardPreferencePage.class.getName();
		// PreferenceNode builds the page by reflection from this class name on first display,
		// which needs the public no-argument constructor; no icon is supplied.
		return new PreferenceNode(id, NT_TITLE.get(), null, clazz);
	}

	/** コンストラクタ */
	public BoardPreferencePage()
	{
		// FLAT places every editor straight into the field editor parent, with no grouping.
		super(FLAT);
	}

	/** {@inheritDoc} */
	@Override
	protected void createFieldEditors()
	{
		Composite parent = getFieldEditorParent();

		// The order of the addField calls is the order the editors appear on the page.
		addField(FieldEditorBuilder.buildForBoolean(parent, Context.DEFAULT_EDIT_MODE));
		addField(FieldEditorBuilder.buildForBoolean(parent, Context.SHOW_LAST_MOVE_MARK));
		addField(FieldEditorBuilder.buildForInteger(parent, Context.MAX_STONE_SIZE));
		addField(FieldEditorBuilder.buildForProvider(parent, BoardPainter.CONTEXT, BoardPainter.class, 4));
		addField(FieldEditorBuilder.buildForProvider(parent, StonePainter.CONTEXT, StonePainter.class, 4));
		addField(FieldEditorBuilder.buildForProvider(parent, BlockLabelProvider.CONTEXT, BlockLabelProvider.class, 4));
		addField(FieldEditorBuilder.buildForProvider(parent, CoordinatesLabelProvider.CONTEXT,
				CoordinatesLabelProvider.class, 3));
		addField(FieldEditorBuilder.buildForProvider(parent, VariationLabelProvider.CONTEXT,
				VariationLabelProvider.class, 4));
	}
}
