/*
 * Declares one no-argument callback, inputFinish, for implementing classes.
 */
package com.jallenor.cn.views;

public interface OnPasswordInputFinish {
	void inputFinish();
}
