/*
 * Common result fields, exposed as public mutable fields with no accessors.
 */
package com.jallenor.cn.response;

public class BaseResponse {
	  public boolean success;
	    public String message;
	    public String errorCode;
	    public String customerToken;
}
