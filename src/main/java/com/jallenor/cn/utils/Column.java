/*
 * Runtime field annotation that maps an entity field to a database column; DAOBase reads name() to
 * match cursor columns and to key ContentValues.
 */
package com.jallenor.cn.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public abstract @interface Column
{
	public abstract String name();//数据库列名
	public abstract int length() default 0;//数据库列长度
	public abstract String type() default "";//数据库列类型
}
