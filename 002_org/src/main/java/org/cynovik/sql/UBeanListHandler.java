/*
 * A BeanListHandler built with a GenerousBeanProcessor, so underscores in column names are ignored
 * when matching bean properties; UQueryRunner.query builds a new one on each call.
 */
package org.cynovik.sql;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.dbutils.GenerousBeanProcessor;
import org.apache.commons.dbutils.handlers.BeanListHandler;

/**
 * すべての行をbeanのリストにする。カラム名の"_"は無視して対応付ける (FILE_IDはfileId)。
 */
public class UBeanListHandler<T> extends BeanListHandler<T> {
    public UBeanListHandler(final Class<? extends T> type) {
        super(type, new BasicRowProcessor(new GenerousBeanProcessor()));
    }
}
