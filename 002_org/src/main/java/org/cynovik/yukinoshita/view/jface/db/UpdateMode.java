/*
 * Database update modes offered as radio buttons by UpdateDatabaseDialog.
 */
package org.cynovik.yukinoshita.view.jface.db;

/**
 * DBの更新モード。
 *
 */
public enum UpdateMode {
    REBUILD,
    ALL_FILES,
    UPDATED_FILES,
}
