package org.cynovik.util;

import org.cynovik.lang.NameDisplayable;

/**
 * インスタンスの生成はパッケージのクラスパスから行います。
 */
public interface Provider extends NameDisplayable {
}
