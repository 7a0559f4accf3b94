/*
 * Lists the known schema versions with their numbers and, at class load, derives ALL_LIST,
 * unmodifiable and sorted by descending number, and CURRENT, its first entry.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

/**
 * DBバージョン。
 * ALL_LISTは新しい順に並び、CURRENTは最新のバージョン。
 */
public enum DatabaseVersion {
    V_1(1),V_2(2),
    ;

    public static final DatabaseVersion CURRENT;
    public static final List<DatabaseVersion> ALL_LIST;

    static {
        final List<DatabaseVersion> list = new ArrayList<DatabaseVersion>(EnumSet.allOf(DatabaseVersion.class));

        // The order comes from the numbers, not the declaration order: compare(V_1, V_2) is 2 - 1
        // = 1, so the list becomes [V_2, V_1] and CURRENT is V_2.
        Collections.sort(list, new Comparator<DatabaseVersion>() {
            public int compare(final DatabaseVersion e0, final DatabaseVersion e1) {
                return e1.version_ - e0.version_;
            }
        });

        ALL_LIST = Collections.unmodifiableList(list);
        CURRENT = ALL_LIST.get(0);
    }

    private final int version_;

    DatabaseVersion(final int version) {
        version_ = version;
    }

    public int getVersion() {
        return version_;
    }

    @Override
    public String toString() {
        // Gives the bare number, for example "2" for V_2.
        return Integer.toString(version_);
    }
}
