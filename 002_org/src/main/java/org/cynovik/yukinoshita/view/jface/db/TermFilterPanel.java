package org.cynovik.yukinoshita.view.jface.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.SetOperator;
import org.cynovik.sgf.type.GameType;
import org.cynovik.yukinoshita.model.db.Term;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;

/**
 * Filter by stored terms: the user chooses a column and picks terms of it. The players column
 * uses a PlayerTermSheet, every other column a TermFrequencySheet.
 */
public class TermFilterPanel extends AbstractFilterPanel {
  private final GameType gameType_;
  private final List<ColumnType> columns_;
  private final List<SetOperator> operators_;

  private final PlayerTermSheet playerSheet_ = new PlayerTermSheet();
  private final TermFrequencySheet termSheet_ = new TermFrequencySheet();
  private TermSheet currentSheet_ = null;

  private final StackLayout stackLayout_ = new StackLayout();
  private Composite frame_;
  private Composite stack_;
  private Combo cbColumn_;
  private Combo cbOperator_;

  /**
   * @param gameType the game type whose terms are listed
   * @param columns the columns the user can choose from
   * @param operators the operators the user can choose from; none gives no choice
   */
  public TermFilterPanel(GameType gameType, List<ColumnType> columns, EnumSet<SetOperator> operators) {
    ArgumentChecker.throwIfNull(gameType, columns, operators);
    if (columns.isEmpty()) {
      throw new IllegalArgumentException();
    }
    gameType_ = gameType;
    columns_ = new ArrayList<ColumnType>(columns);
    operators_ = new ArrayList<SetOperator>(operators);

    FilterPanel.Listener relay = new FilterPanel.Listener() {
      public void filterChanged() {
        fireFilterChanged();
      }
    };
    playerSheet_.addListener(relay);
    termSheet_.addListener(relay);
  }

  public Control createContents(Composite parent) {
    frame_ = new Composite(parent, SWT.NONE);
    frame_.setLayout(SwtFactory.createThinInnerGrid(operators_.isEmpty() ? 1 : 2, false));

    cbColumn_ = new Combo(frame_, SWT.READ_ONLY);
    cbColumn_.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    for (ColumnType column : columns_) {
      cbColumn_.add(column.toString());
    }
    cbColumn_.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        changeColumn(columns_.get(cbColumn_.getSelectionIndex()));
        fireFilterChanged();
      }
    });

    if (!operators_.isEmpty()) {
      cbOperator_ = new Combo(frame_, SWT.READ_ONLY);
      for (SetOperator operator : operators_) {
        cbOperator_.add(operator.name());
      }
      cbOperator_.select(0);
      cbOperator_.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          fireFilterChanged();
        }
      });
    }

    stack_ = new Composite(frame_, SWT.NONE);
    stack_.setLayout(stackLayout_);
    stack_.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, operators_.isEmpty() ? 1 : 2, 1));
    playerSheet_.createContents(stack_);
    termSheet_.createContents(stack_);

    cbColumn_.select(0);
    changeColumn(columns_.get(0));
    return frame_;
  }

  private void changeColumn(ColumnType column) {
    currentSheet_ = ColumnType.PLAYER.equals(column) ? playerSheet_ : termSheet_;
    currentSheet_.updateContents(gameType_, column);
    stackLayout_.topControl = currentSheet_.getControl();
    stack_.layout();
  }

  public Control getControl() {
    return frame_;
  }

  public void close() {
    playerSheet_.close();
    termSheet_.close();
  }

  /**
   * @return the picked terms of the chosen column, each with its term id
   */
  public List<Term> getSelected() {
    if (currentSheet_ == null) {
      return Collections.emptyList();
    }
    return currentSheet_.getSelected();
  }

  /**
   * @return the chosen operator, or null if the panel offers no choice
   */
  public SetOperator getOperator() {
    if (cbOperator_ == null) {
      return null;
    }
    return operators_.get(cbOperator_.getSelectionIndex());
  }
}
