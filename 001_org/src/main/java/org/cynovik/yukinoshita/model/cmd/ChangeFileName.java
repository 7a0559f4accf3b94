/*
 * Command that sets a collection's file. For drill collections moved to another directory, it also
 * rewrites the input-file paths of one node so they still reach the same files from the new
 * directory. setup builds the inner property command once through composeCommand, which falls back
 * to NullCommand when nothing needs rewriting. Execute applies that command before changing the
 * file, and undo reverses both. The previous file is captured in the constructor.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.io.File;
import java.util.EnumSet;

import org.apache.commons.io.FilenameUtils;
import org.cynovik.cmd.Command;
import org.cynovik.cmd.NullCommand;
import org.cynovik.io.Ios;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Value;
import org.cynovik.sgf.type.GameType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeListEditor;

/**
 * ファイル名の変更を表すコマンドクラスです。
 * <ul>
 * <li>ドリルファイルの入力ファイル指定に対応</li>
 * </ul>
 */
public class ChangeFileName extends NodeListCommand {
  private static final Message LB_NAME =
      new Message(ChangeFileName.class, "lbName");

  private final Collection collection_;
  private final File lastFile_;
  private final File newFile_;

  private Command command_;

  /**
   * {@link ChangeFileName}の新規インスタンスを構築します。
   * @param collection 変更するコレクション。
   * @param newFile 変更後のファイル。
   */
  public ChangeFileName(final Collection collection, final File newFile) {
    ArgumentChecker.throwIfNull(collection, newFile);
    collection_ = collection;
    // Captured at construction time, and restored by undo.
    lastFile_ = collection.getFile();
    newFile_ = newFile;
    command_ = null;
    setDisplayName(LB_NAME.get());
  }

  @Override
  protected boolean setup() {
    if (command_ != null){return true;}
    final NodeListEditor nodeList = getNodeListEditor();
    if (nodeList == null) {return false;}
    // Both indices record the position before the node search moves it.
    setExecutedNodeIndex(nodeList.getPositionIndex());
    setUndoneNodeIndex(nodeList.getPositionIndex());
    command_ = composeCommand();
    return true;
  }

  private Command composeCommand() {
    // ドリル以外の場合は入力ファイル指定を更新しない
    if (!collection_.get(0).getGameType().equals(GameType.DRILL)){
      return NullCommand.INSTANCE;
    }
    // ディレクトリが変わらない場合は入力ファイル指定を更新しない
    String lastPath = FilenameUtils.getFullPath(collection_.getFile().getAbsolutePath());
    String newPath = FilenameUtils.getFullPath(newFile_.getAbsolutePath());
    if (lastPath.equals(newPath)) {return NullCommand.INSTANCE;}

    final NodeListEditor nodeList = getNodeListEditor();
    // ノードが1つ以下の場合は更新しない
    if (nodeList.size() <= 1) {return NullCommand.INSTANCE;}
    // Only the first node carrying input files is rewritten. The list position is moved to it
    // before the update command is built, which happens during setup.
    for (int index = 0; index < nodeList.size(); ++index) {
      Property input = nodeList.get(index).getNode().getProperty(SgfId.INPUT_FILES);
      if (input == null) {continue;}
      nodeList.setPositionIndex(index);
      Property newProperty = new Property();
      newProperty.setEntireId(SgfId.INPUT_FILES.id());
      for (Value value : input.getValues()) {
        // Each value is resolved against the old directory and then made relative to the new one
        // by Ios.calcRelativePath; the getOpenUtr part of the value is carried over.
        String absolutePath = FilenameUtils.concat(lastPath, value.getString());
        newProperty.addValue(new Value(Ios.calcRelativePath(newPath,
            absolutePath), value.getOpenUtr()));
      }
      return new UpdateCommand(input, newProperty, nodeList);
    }
    return NullCommand.INSTANCE;
  }

  @Override
  protected void executeNodeListCommand() {
    // The property is rewritten while the collection still has its old file; undo sets the old
    // file back first and then undoes the property.
    command_.execute();
    collection_.setFile(newFile_);
  }

  @Override
  protected void undoNodeListCommand() {
    collection_.setFile(lastFile_);
    command_.undo();
  }

  @Override
  public EnumSet<ModelInfluence> getInfluence() {
    return EnumSet.of(ModelInfluence.COLLECTION);
  }

  /**
   * Replaces one property in two UpdateProperty steps on the same list: the old property is
   * removed and then the new one is added. Undo runs the steps in reverse.
   */
  private class UpdateCommand implements Command{
    private final UpdateProperty removeLast_;
    private final UpdateProperty addRepleaced_;

    private UpdateCommand(final Property src,
                          final Property updated,
                          final NodeListEditor list) {
      removeLast_ = new UpdateProperty(new Property[] {src}, null, null);
      addRepleaced_ = new UpdateProperty(new Property[] {}, updated, null);
      removeLast_.setNodeListEditor(list);
      addRepleaced_.setNodeListEditor(list);
    }

    public void execute() {
      removeLast_.execute();
      addRepleaced_.execute();
    }

    public void undo() {
      addRepleaced_.undo();
      removeLast_.undo();
    }
  }
}
