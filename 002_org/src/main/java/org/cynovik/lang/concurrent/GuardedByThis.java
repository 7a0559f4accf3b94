package org.cynovik.lang.concurrent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This field is guarded by this.<br />
 * 以下に属するがこのクラスを使用するという意味ではない。<br />
 * 逆に属するべき属性を表す。
 * 
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface GuardedByThis { }
