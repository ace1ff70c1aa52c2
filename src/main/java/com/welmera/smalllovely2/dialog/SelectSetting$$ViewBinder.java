/*
 * Binds the three option views of SelectSetting with ButterKnife. bind looks up each required view
 * by id, stores it in the dialog's field, and sends its clicks through a debouncing listener to
 * the single onClick. The returned SelectSettingUnbinder keeps the views so unbind can later drop
 * the listeners and null the fields, once only.
 */
package com.welmera.smalllovely2.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmera.smalllovely2.R;

public class SelectSetting$$ViewBinder<T extends SelectSetting> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    SelectSettingUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A required lookup fails with this description in its message if the layout lacks the id, so
    // the view is never null afterwards.
    view = finder.findRequiredView(source, R.id.picture, "field 'picture' and method 'onClick'");
    target.picture = finder.castView(view, R.id.picture, "field 'picture'");
    // Stored on the unbinder so unbindViews can detach the listener from the view itself.
    unbinder.pictureView = view;
    // All three views follow this pattern and share one onClick, which tells them apart by view
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.camera, "field 'camera' and method 'onClick'");
    target.camera = finder.castView(view, R.id.camera, "field 'camera'");
    unbinder.cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onClick'");
    target.cancel = finder.castView(view, R.id.cancel, "field 'cancel'");
    unbinder.cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass of the binder can supply its own unbinder.
   */
  protected SelectSettingUnbinder<T> createUnbinder(T target) {
    return new SelectSettingUnbinder<T>(target);
  }

  public static class SelectSettingUnbinder<T extends SelectSetting> implements Unbinder {
    private T setting;

    View pictureView;

    View cameraView;

    View cancelView;

    protected SelectSettingUnbinder(T target) {
      this.setting = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds setting already null and throws instead of touching the views again.
      if (setting == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(setting);

      setting = null;
    }

    protected void unbindViews(T target) {
      pictureView.setOnClickListener(null);
      target.picture = null;

      cameraView.setOnClickListener(null);
      target.camera = null;

      cancelView.setOnClickListener(null);
      target.cancel = null;
    }
  }
}
