package org.cynovik.yukinoshita.view.jface.wizard.pc;

import java.util.EnumSet;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.util.pc.ProblemType;

/**
 * Settings of a conversion run. A constant with a problem type appends that type's config; the
 * others are plain settings. Only types whose config can be appended get a constant, and no such
 * type is known yet, so every constant here is a plain setting.
 */
enum TaskConfig {
  REMOVE_OTHER_TYPES,
  APPEND_VW,
  OVERWRITABLE,
  ;

  private final ProblemType problemType_;

  private TaskConfig() {
    this(null);
  }

  private TaskConfig(ProblemType problemType) {
    problemType_ = problemType;
  }

  /**
   * @return the type whose config this appends, or null for a plain setting
   */
  ProblemType getProblemType() {
    return problemType_;
  }

  /**
   * No setting is selected at first.
   */
  boolean isDefault() {
    return false;
  }

  /**
   * REMOVE_OTHER_TYPES drops every type to append, because TaskRunner then appends none.
   *
   * @return a new set
   */
  static EnumSet<TaskConfig> canonicalize(EnumSet<TaskConfig> configs) {
    ArgumentChecker.throwIfNull(configs);
    final EnumSet<TaskConfig> canonical = EnumSet.copyOf(configs);
    if (canonical.contains(REMOVE_OTHER_TYPES)) {
      for (final TaskConfig config : configs) {
        if (config.getProblemType() != null) {
          canonical.remove(config);
        }
      }
    }
    return canonical;
  }

  /**
   * @return the configs that can be chosen with the canonical set: the types to append are
   *   disabled while REMOVE_OTHER_TYPES is set
   */
  static EnumSet<TaskConfig> enableSet(EnumSet<TaskConfig> canonical) {
    ArgumentChecker.throwIfNull(canonical);
    final EnumSet<TaskConfig> enables = EnumSet.allOf(TaskConfig.class);
    if (canonical.contains(REMOVE_OTHER_TYPES)) {
      for (final TaskConfig config : EnumSet.allOf(TaskConfig.class)) {
        if (config.getProblemType() != null) {
          enables.remove(config);
        }
      }
    }
    return enables;
  }

  /**
   * The display text comes from the package messages, keyed by the constant's name.
   */
  @Override
  public String toString() {
    return Messages.createByPackage(TaskConfig.class).get(
      Messages.createKey(TaskConfig.class, name()));
  }
}
