/*
 * Converts selected root game trees of SGF files in a source folder, writes each whole collection
 * under a destination folder, and reports progress to a listener. run sorts the records so that
 * each file's records sit together. It opens each file once, converts each record's tree through
 * convertImpl and stores the result back at the same index. When the file changes or the list
 * ends, it hands the collection to saveFile. saveFile writes through saveFileImpl and then finds
 * that file's records by position, using pcList, which holds one pre-conversion type set per
 * converted record.
 */
package org.cynovik.yukinoshita.view.jface.wizard.pc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.cynovik.io.FileSnapshot;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.io.CollectionRepository;
import org.cynovik.sgf.parser.SgfFormatter;
import org.cynovik.sgf.util.filter.UpdateVwFilter;
import org.cynovik.sgf.util.pc.ProblemType;
import org.cynovik.util.SimpleTaskListener;
import org.cynovik.yukinoshita.FileManager;

public class TaskRunner implements Runnable {
  private static final Message NT_BEFORE_CONVERTING = new Message(
    TaskRunner.class, "ntBeforeConverting");
  private static final Message NT_CONVERTING = new Message(TaskRunner.class,
    "ntConverting");
  private static final Message NT_FINISH_CONVERTING = new Message(
    TaskRunner.class, "ntFinishiConverting");

  private final File srcFolder_;
  private final File desFolder_;
  private final List<RootGameTreeRecord> records_;
  private final EnumSet<TaskConfig> configs_;
  private final boolean removeOtherSetting_;
  private final EnumSet<ProblemType> appendTypes_;
  private final SimpleTaskListener listener_;

  public TaskRunner(File srcFolder, File desFolder,
      List<RootGameTreeRecord> records, EnumSet<TaskConfig> configs,
      SimpleTaskListener listener) {
    ArgumentChecker.throwIfNull(srcFolder, desFolder, records, configs,
      listener);
    srcFolder_ = srcFolder;
    desFolder_ = desFolder;
    // Both are copies, so sorting in run leaves the caller's list in its order and later changes
    // to the caller's set do not affect this task.
    records_ = new ArrayList<RootGameTreeRecord>(records);
    configs_ = EnumSet.copyOf(configs);
    listener_ = listener;

    if (configs.contains(TaskConfig.REMOVE_OTHER_TYPES)) {
      removeOtherSetting_ = true;
    } else {
      removeOtherSetting_ = false;
    }

    // Each TaskConfig that carries a problem type and was selected adds that type; configs whose
    // getProblemType is null add nothing here.
    appendTypes_ = EnumSet.noneOf(ProblemType.class);
    for (final TaskConfig config : EnumSet.allOf(TaskConfig.class)) {
      if (config.getProblemType() != null) {
        if (configs_.contains(config)) {
          appendTypes_.add(config.getProblemType());
        }
      }
    }
  }

  @Override
  public void run() {
    // Any exception during conversion or saving ends the run through listener_.abort, and finished
    // is then not called.
    try {
      listener_.setStatus(NT_BEFORE_CONVERTING.get(), 0);
      // Sorting by file, then by tree index, keeps each file's records contiguous, which saveFile
      // needs because it finds them as the pcList.size() entries just before index i.
      Collections.sort(records_, new Comparator<RootGameTreeRecord>() {
        @Override
        public int compare(RootGameTreeRecord o1, RootGameTreeRecord o2) {
          final int c = o1.getFileSnapshot().file().compareTo(
            o2.getFileSnapshot().file());
          if (c != 0) {
            return c;
          } else {
            return o1.getRgtIndex() - o2.getRgtIndex();
          }
        }
      });

      File currentFile = null;
      Collection currentColl = null;
      int lastPoint = -1;
      RootGameTree rgt = null;
      List<EnumSet<ProblemType>> pcList = new ArrayList<EnumSet<ProblemType>>();
      for (int i = 0; i < records_.size(); i++) {
        final RootGameTreeRecord record = records_.get(i);
        final FileSnapshot fss = record.getFileSnapshot();
        // On entering a new file, a fresh snapshot is compared with the recorded one, so a file
        // that changed since the records were made is not converted.
        if (!fss.file().equals(currentFile)) {
          final FileSnapshot fs = new FileSnapshot(fss.file());
          if (!fs.equals(fss)) {
            // Save the previous file now so its records stay contiguous.
            saveFile(currentFile, currentColl, i, pcList);
            // Clearing currentFile makes the next record of the same file go through this check
            // again and be marked the same way. The record is not added to pcList, so pcList stays
            // aligned with the records just before i.
            currentFile = null;
            record.setStatus(TaskStatus.FAILURE_FILE_UNMATCH_DIGEST);
            continue;
          }
          if (fs.equals(fss)) {
            saveFile(currentFile, currentColl, i, pcList);

            currentFile = fss.file();
            currentColl = FileManager.instance().openNoDialog(currentFile,
              false);
          }
        }

        // The tree's type set from before conversion goes into pcList so that saveFile can restore
        // it if the save fails.
        rgt = currentColl.get(record.getRgtIndex());
        pcList.add(record.getProblemTypes());
        final RootGameTree converted = convertImpl(record, rgt);
        currentColl.set(converted, record.getRgtIndex());

        // Percent done before this record: for example, i = 125 of 250 gives 50. The listener is
        // called only when this integer changes, so the loop sends at most 100 progress messages.
        final int p = i * 100 / records_.size();
        if (lastPoint != p) {
          lastPoint = p;
          listener_.setStatus(NT_CONVERTING.get(currentFile.getAbsolutePath(),
            i, records_.size()), lastPoint);
        }
      }
      // records_.size() is the end index for the last file's block; if that file was skipped as
      // mismatched, currentFile is null and nothing is saved.
      saveFile(currentFile, currentColl, records_.size(), pcList);

      listener_.setStatus(NT_FINISH_CONVERTING.get(), 100);
      listener_.finished();
    } catch (Exception e) {
      listener_.abort(e);
    }
  }

  /**
   * A record with no types is marked IGNORED and its tree is returned unchanged; otherwise the
   * tree is converted and the record's types are replaced from the result.
   */
  private RootGameTree convertImpl(RootGameTreeRecord record, RootGameTree rgt) {
    if (record.getProblemTypes().isEmpty()) {
      record.setStatus(TaskStatus.IGNORED);
      return rgt;
    }

    RootGameTree converted = rgt;
    {
      final EnumSet<ProblemType> types = record.getProblemTypes();
      // Only the first type in this order that the record has is tuned. For example, a record with
      // ULIGO and NORMAL is tuned by the ULIGO converter alone.
      final ProblemType[] updateArray = { ProblemType.YUKINOSHITA,
        ProblemType.GOPROBLEMS, ProblemType.ULIGO, ProblemType.BARIBARI,
        ProblemType.NORMAL    };
      for (final ProblemType type : updateArray) {
        if (types.contains(type)) {
          type.getConverter().tuneForYukinoshita(converted);
          break;
        }
      }
    }

    // With REMOVE_OTHER_TYPES, the settings of each listed type the record has are removed and
    // nothing is appended. YUKINOSHITA is not listed, so its settings stay.
    if (removeOtherSetting_) {
      final EnumSet<ProblemType> types = record.getProblemTypes();
      final ProblemType[] removeArray = { ProblemType.GOPROBLEMS,
        ProblemType.ULIGO, ProblemType.BARIBARI, ProblemType.NORMAL    };
      for (final ProblemType type : removeArray) {
        if (types.contains(type)) {
          type.getConverter().removeConfig(converted);
        }
      }
    } else {
      final EnumSet<ProblemType> types = record.getProblemTypes();
      final ProblemType[] removeArray = { ProblemType.GOPROBLEMS,
        ProblemType.ULIGO, ProblemType.BARIBARI, ProblemType.NORMAL    };
      for (final ProblemType type : removeArray) {
        // A type is appended only if it is in appendTypes_, the record lacks it, and the type
        // accepts the record's current types.
        if (appendTypes_.contains(type) && !types.contains(type)
          && type.isAppendable(record.getProblemTypes())) {
          type.getConverter().appendConfig(converted);
        }
      }
    }

    if (configs_.contains(TaskConfig.APPEND_VW)) {
      converted
        = new UpdateVwFilter(UpdateVwFilter.Config.STANDARD).filter(converted);
    }

    // Types are re-derived from the converted tree, so the record reflects what the tree now
    // contains.
    record.setProblemTypes(ProblemType.analyze(converted));
    return converted;
  }

  /**
   * The file's records occupy indices i - pcList.size() to i - 1; for example, i = 7 with three
   * pcList entries means records 4, 5 and 6.
   */
  private void saveFile(File currentFile, Collection currentColl, int i,
      List<EnumSet<ProblemType>> pcList) {
    if (currentFile == null)
      return;
    TaskStatus status = saveFileImpl(currentFile, currentColl);
    int j = 0;

    boolean isUligo = false;
    for (int dst = i - pcList.size(); dst < i; dst++) {
      final RootGameTreeRecord r = records_.get(dst);
      // A record whose pre-conversion set was empty stays IGNORED even after a successful save. On
      // failure its pre-conversion types are put back, because the converted tree was not written.
      r.setStatus(pcList.get(j).isEmpty() ? TaskStatus.IGNORED : status);
      if (status.isFailure()) {
        r.setProblemTypes(pcList.get(j));
      }
      isUligo |= r.getProblemTypes().contains(ProblemType.ULIGO);
      j += 1;
    }
    // If any record of this file has ULIGO, ULIGO is added to every record of the file.
    if (isUligo) {
      for (int dst = i - pcList.size(); dst < i; dst++) {
        final RootGameTreeRecord r = records_.get(dst);
        r.getProblemTypes().add(ProblemType.ULIGO);
      }
    }
    // The next file's block must start empty for the index arithmetic on the next call.
    pcList.clear();
  }

  /**
   * Destination is the file's path relative to srcFolder_, joined onto desFolder_. IOException
   * during writing becomes FAILURE_FILE_IO, while other exceptions reach run's catch.
   */
  private TaskStatus saveFileImpl(File file, Collection coll) {
    final String relativePath = Ios.calcRelativePath(srcFolder_
      .getAbsolutePath(), file.getAbsolutePath());
    final String desPath = desFolder_.getAbsolutePath();
    final File desFile = new File(FilenameUtils.concat(desPath, relativePath));
    final File desFolder = new File(FilenameUtils
      .getFullPathNoEndSeparator(desFile.getAbsolutePath()));
    // If the parent folders cannot be created, nothing is written.
    if (!desFolder.exists()) {
      if (desFolder.mkdirs()) {
      } else {
        return TaskStatus.FAILURE_FILE_IO;
      }
    }
    // An existing destination is replaced only when OVERWRITABLE is selected.
    if (desFile.exists()) {
      if (configs_.contains(TaskConfig.OVERWRITABLE)) {
      } else {
        return TaskStatus.FAILURE_FILE_CANT_OVERWRITE;
      }
    }

    try {
      SgfFormatter f = new SgfFormatter();
      // The formatter keeps its current options and adds these two.
      EnumSet<SgfFormatter.Option> opt = f.getOptions();
      opt.add(SgfFormatter.Option.ADD_NEW_LINE_BEFORE_RGT);
      opt.add(SgfFormatter.Option.USE_TT_PASS);
      f.setOptions(opt);
      f.setComposeOption(SgfFormatter.ComposeOption.EXPAND);
      CollectionRepository.instance().save(coll, desFile, f);
    } catch (IOException e) {
      e.printStackTrace();
      return TaskStatus.FAILURE_FILE_IO;
    }
    return TaskStatus.CONVERTED;
  }
}
