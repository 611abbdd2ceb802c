/*
 * Runtime class annotation; DAOBase uses its name() as the table for every query and write.
 */
package com.jallenor.cn.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public abstract @interface Table
{
  public abstract String name();
}
