/*
 * Binds the views of MyCollectionActivity by resource id and releases those references again. bind
 * finds each required view in source, casts it into the matching field of the target, and attaches
 * a debouncing click listener to six of the views. Every one of those listeners forwards the
 * clicked view to target.BindClickEvent, which then dispatches on the view id. unbind sets the
 * nine fields filled by bind back to null but leaves the click listeners on the views.
 */
package com.jallenor.cn.ui.usercenter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimerel.chiefsteward.R;

/**
 * The type parameter lets the same binder fill fields of MyCollectionActivity or of a subclass of
 * it.
 */
public class MyCollectionActivity$$ViewBinder<T extends MyCollectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source, and the description string names
    // the field and method that needed the view so the error points at them.
    view = finder.findRequiredView(source, R.id.top_bar_back, "field 'imageViewBack' and method 'BindClickEvent'");
    target.imageViewBack = finder.castView(view, R.id.top_bar_back, "field 'imageViewBack'");
    // A debouncing listener drops a click that arrives right after another one, so a quick double
    // tap does not start the same action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.BindClickEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.buttonRight, "field 'buttonRight' and method 'BindClickEvent'");
    target.buttonRight = finder.castView(view, R.id.buttonRight, "field 'buttonRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.BindClickEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.refreshlistviewcollection, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.refreshlistviewcollection, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.relaContentDelete, "field 'mRelaContentDelete'");
    target.mRelaContentDelete = finder.castView(view, R.id.relaContentDelete, "field 'mRelaContentDelete'");
    view = finder.findRequiredView(source, R.id.layoutnumbercollection, "field 'mLayoutnumbercollection' and method 'BindClickEvent'");
    target.mLayoutnumbercollection = finder.castView(view, R.id.layoutnumbercollection, "field 'mLayoutnumbercollection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.BindClickEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.textviewTotalNumberinCollection, "field 'mTextviewTotalNumberinCollection'");
    target.mTextviewTotalNumberinCollection = finder.castView(view, R.id.textviewTotalNumberinCollection, "field 'mTextviewTotalNumberinCollection'");
    view = finder.findRequiredView(source, R.id.realSelectArea, "field 'realSelectArea' and method 'BindClickEvent'");
    target.realSelectArea = finder.castView(view, R.id.realSelectArea, "field 'realSelectArea'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.BindClickEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.imageViewUnSelect, "field 'mImageViewUnSelect'");
    target.mImageViewUnSelect = finder.castView(view, R.id.imageViewUnSelect, "field 'mImageViewUnSelect'");
    view = finder.findRequiredView(source, R.id.textViewDeleteButton, "field 'mTextViewDeleteButton' and method 'BindClickEvent'");
    target.mTextViewDeleteButton = finder.castView(view, R.id.textViewDeleteButton, "field 'mTextViewDeleteButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.BindClickEvent(p0);
      }
    });
    // layoutbuttonback has no field on the target and only gets a click handler, which is why
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.layoutbuttonback, "method 'BindClickEvent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.BindClickEvent(p0);
      }
    });
  }

  /**
   * Only the field references are cleared here, so the target must not touch these views after
   * unbind until bind runs again.
   */
  @Override public void unbind(T target) {
    target.imageViewBack = null;
    target.buttonRight = null;
    target.mListView = null;
    target.mRelaContentDelete = null;
    target.mLayoutnumbercollection = null;
    target.mTextviewTotalNumberinCollection = null;
    target.realSelectArea = null;
    target.mImageViewUnSelect = null;
    target.mTextViewDeleteButton = null;
  }
}
