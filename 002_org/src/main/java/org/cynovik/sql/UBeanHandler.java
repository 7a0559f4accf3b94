/*
 * A BeanHandler built with a GenerousBeanProcessor, which ignores underscores when it matches
 * column names to bean properties; UQueryRunner.queryOneRecord uses it.
 */
package org.cynovik.sql;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.dbutils.GenerousBeanProcessor;
import org.apache.commons.dbutils.handlers.BeanHandler;

/**
 * 最初の行をbeanにする。カラム名の"_"は無視して対応付ける (FILE_IDはfileId)。行がなければnull。
 */
public class UBeanHandler<T> extends BeanHandler<T> {
    public UBeanHandler(final Class<? extends T> type) {
        super(type, new BasicRowProcessor(new GenerousBeanProcessor()));
    }
}
