/*
 * Edits the SGF game result with a combo of result archetypes and a score spinner that is enabled
 * only for archetypes in Result.Archetype.SCORED. setProperty parses the stored string into
 * result_ and fills both controls, and getDatum rebuilds a string from them. The inner listener
 * classes keep the spinner's enabled state in step with the combo and report edits through
 * fireModifyText. Scores are handled in tenths both in the spinner and when compared with result_.
 * createContents must run before the other methods, because they use scoreEditor_.
 */
package org.cynovik.yukinoshita.view.jface.ann;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.Result;
import org.cynovik.swt.EnumCombo;

/**
 * 対局結果編集のエディタ
 *  
 */
class ResultEditor extends Editor {
  private final EnumCombo<Result.Archetype> enumCombo_;
  private Spinner scoreEditor_;
  private final ComboFocusListened comboFocusListened_;
  private final ScoreModifyListened scoreModifyListened_;
  private final ComboModifyListened comboModifyListened_;
  private boolean enableScore_;
  private Result result_;

  ResultEditor() {
    // OTHER is left out of the choices, so OTHER results appear only as text in the combo, which
    // also allows no selection.
    final EnumSet<Result.Archetype> archetypes = EnumSet.allOf(Result.Archetype.class);
    archetypes.remove(Result.Archetype.OTHER);
    enumCombo_ = new EnumCombo<>(archetypes,
            EnumSet.of(EnumCombo.Style.PERMIT_NO_CHOICE));
    comboFocusListened_ = new ComboFocusListened();
    scoreModifyListened_ = new ScoreModifyListened();
    comboModifyListened_ = new ComboModifyListened();
    enableScore_ = false;
    // result_ starts as an OTHER result so that the score listener has a value to compare against
    // before any property is set.
    result_ = new Result(Result.Archetype.OTHER);
  }

  /**
   * @see org.cynovik.swt.WidgetContainer#createContents(org.eclipse.swt.widgets.Composite)
   */
  public Control createContents(final Composite parent) {
    final Composite frame = new Composite(parent, SWT.NONE);
    final GridLayout layout = new GridLayout(4, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    frame.setLayout(layout);

    createResultCombo(frame);

    // The score is held in tenths (one decimal digit).
    scoreEditor_ = new Spinner(frame, SWT.BORDER);
    scoreEditor_.addModifyListener(scoreModifyListened_);
    // enableScore_ is false until a scored archetype is chosen, so the spinner starts disabled.
    scoreEditor_.setEnabled(enableScore_);
    scoreEditor_.setDigits(1);
    scoreEditor_.setSelection(0);
    // 0 to 9999 tenths is 0.0 to 999.9; one step is 0.5 and one page is 1.0.
    scoreEditor_.setMinimum(0);
    scoreEditor_.setMaximum(9999);
    scoreEditor_.setIncrement(5);
    scoreEditor_.setPageIncrement(10);

    return frame;
  }

  private void createResultCombo(final Composite frame) {
    final Label label = new Label(frame, SWT.RIGHT);
    label.setText(SgfId.RESULT.displayName());
    label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

    final Combo combo = (Combo) enumCombo_.createContents(frame);
    combo.addFocusListener(comboFocusListened_);
    combo.addModifyListener(comboModifyListened_);
  }

  /**
   * @see org.cynovik.swt.WidgetContainer#dispose()
   */
  public void dispose() {
    // nop
  }

  void setProperty(final Property property) {
    if (property == null) {
      // result_ is reset before the spinner is set to 0, so ScoreModifyListened compares the reset
      // against the new result.
      result_ = new Result(Result.Archetype.OTHER);
      enumCombo_.select(null);
      scoreEditor_.setSelection(0);
      return;
    }

    // result_ is updated before the spinner, so ScoreModifyListened sees the new score and does
    // not report the programmatic change as an edit.
    result_ = Result.parse(property.getString());
    if (Result.Archetype.OTHER.equals(result_.getArchetype())) {
      // A result that does not match an archetype is shown as its raw value in the combo text.
      enumCombo_.setText(result_.getValue());
    } else {
      enumCombo_.select(result_.getArchetype());
    }
    // The cast truncates, so a score of 6.5 becomes 65 and 6.55 also becomes 65.
    scoreEditor_.setSelection((int) (result_.getScore() * 10.0));
  }

  void setEditable(final boolean editable) {
    enumCombo_.setEnabled(editable);
    // The spinner is enabled only when the editor is editable and the chosen archetype carries a
    // score.
    scoreEditor_.setEnabled(editable && enableScore_);
  }

  @Override
  String getDatum() {
    final Result.Archetype selected = enumCombo_.getSelected();
    // A scored archetype gets its score appended in points, so a selection of 65 yields the type
    // name followed by "6.5".
    if (Result.Archetype.SCORED.contains(selected)) {
      return selected.typeName() + String.valueOf(scoreEditor_.getSelection() / 10.0);
    }
    // With no archetype selected, the combo's own text is returned unchanged, which covers OTHER
    // results and typed text.
    if (selected == null) {
      return enumCombo_.getText();
    }
    return selected.typeName().toString();
  }

  /**
   * Enables the score editor only for archetypes that carry a score.
   */
  private void updateScoreEditorEnabled() {
    final Result.Archetype selected = enumCombo_.getSelected();
    if (Result.Archetype.SCORED.contains(selected)) {
      enableScore_ = true;
    } else {
      enableScore_ = false;
      // Resetting to 0 can trigger ScoreModifyListened, which reports an edit if result_ held a
      // nonzero score.
      scoreEditor_.setSelection(0);
    }
    // Checking the combo's enabled state keeps the spinner disabled while the editor is not
    // editable.
    scoreEditor_.setEnabled(enumCombo_.isEnabled() && enableScore_);
  }

  private class ScoreModifyListened implements ModifyListener {
    public void modifyText(final ModifyEvent event) {
      // An edit is reported only when the spinner differs from the score in result_, in tenths,
      // and it is reported against the combo control.
      final int score = (int) (result_.getScore() * 10.0);
      if (scoreEditor_.getSelection() != score) {
        fireModifyText(enumCombo_.getCombo());
      }
    }
  }

  private class ComboModifyListened implements ModifyListener {
    public void modifyText(final ModifyEvent event) {
      // Typing or choosing in the combo only updates the spinner's state; the edit itself is
      // reported when the combo loses focus.
      updateScoreEditorEnabled();
    }
  }

  private class ComboFocusListened extends FocusAdapter {
    @Override
    public void focusLost(final FocusEvent event) {
      // Updates the spinner state first, so the score reset for unscored archetypes has already
      // happened when the edit is reported.
      updateScoreEditorEnabled();
      fireModifyText(enumCombo_.getCombo());
    }
  }
}
