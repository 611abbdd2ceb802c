/*
 * ButterKnife binder that fills PayCardBindActivity's three @Bind fields from the inflated layout
 * and clears them again. bind looks up each id, casts the view to the field's type and assigns it;
 * unbind sets all three back to null.
 */
package com.jallenor.cn.ui.usercenter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.mimerel.chiefsteward.R;

/**
 * PayCardBindActivity 的视图注入类
 */
public class PayCardBindActivity$$ViewBinder<T extends PayCardBindActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * @param finder  辅助类
   * @param target  目标对象
   * @param source  view树根容器
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // findRequiredView throws an exception naming the field when the id is missing under source,
    // so a layout without these ids fails at bind time instead of leaving a null field.
    view = (View) finder.findRequiredView(source, R.id.edittextcardnumber, "field 'mEdittextcardnumber'");
    target.mEdittextcardnumber = (EditText) finder.castView(view, R.id.edittextcardnumber, "field 'mEdittextcardnumber'");
    view = (View) finder.findRequiredView(source, R.id.edittextcardpassword, "field 'mEdittextcardpassword'");
    target.mEdittextcardpassword = (EditText) finder.castView(view, R.id.edittextcardpassword, "field 'mEdittextcardpassword'");
    view = (View) finder.findRequiredView(source, R.id.buttonsubmitcard, "field 'mButtonsubmitcard'");
    target.mButtonsubmitcard = (Button) finder.castView(view, R.id.buttonsubmitcard, "field 'mButtonsubmitcard'");
  }

  @Override
  public void unbind(T target) {

      // Clearing the references lets the activity's views be released once the screen is
      // destroyed.
      target.mEdittextcardnumber = null;
      target.mEdittextcardpassword = null;
      target.mButtonsubmitcard = null;
  }
}
