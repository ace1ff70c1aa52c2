/*
 * Connects CameraActivity's fields to the views in its layout and sends clicks on five of those
 * views to its onClick. bind looks up each view by id in the source and casts it into the matching
 * target field. For each clickable view it also stores the view in a ViewUnbinder and attaches a
 * debouncing click listener. The returned ViewUnbinder may be unbound once: unbind clears the
 * listeners it holds and nulls the target's fields, and a second call throws
 * IllegalStateException.
 */
package com.welmera.smalllovely2.ui.camera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmera.smalllovely2.R;
import com.xx.baselibrary.widget.AutoFitTextureView;

public class CameraActivity$$ViewBinder<T extends CameraActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    CameraActivity$$ViewBinder.ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Every lookup here is a required one, so each of these ids must be present in the layout the
    // source holds; the quoted field description is what the Finder reports if one is absent.
    view = finder.findRequiredView(source, R.id.activity_camera_v, "field 'mTextureView'");
    target.mTextureView = finder.castView(view, R.id.activity_camera_v, "field 'mTextureView'");
    view = finder.findRequiredView(source, R.id.title_bar_left_btn, "field 'title_bar_left_btn' and method 'onClick'");
    target.title_bar_left_btn = finder.castView(view, R.id.title_bar_left_btn, "field 'title_bar_left_btn'");
    // The view is kept in the unbinder so that unbind can remove its click listener later without
    // another lookup.
    unbinder.titleLeftView = view;
    // The debouncing listener filters repeated clicks before forwarding. All five listeners call
    // the same target.onClick, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar_right_btn, "field 'title_bar_right_btn' and method 'onClick'");
    target.title_bar_right_btn = finder.castView(view, R.id.title_bar_right_btn, "field 'title_bar_right_btn'");
    unbinder.titleRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_bar_left_btn, "field 'bottom_bar_left_btn' and method 'onClick'");
    target.bottom_bar_left_btn = finder.castView(view, R.id.bottom_bar_left_btn, "field 'bottom_bar_left_btn'");
    unbinder.bottomLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_bar_right_btn, "field 'bottom_bar_right_btn' and method 'onClick'");
    target.bottom_bar_right_btn = finder.castView(view, R.id.bottom_bar_right_btn, "field 'bottom_bar_right_btn'");
    unbinder.bottomRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_bar_center_btn, "field 'bottom_bar_center_btn' and method 'onClick'");
    target.bottom_bar_center_btn = finder.castView(view, R.id.bottom_bar_center_btn, "field 'bottom_bar_center_btn'");
    unbinder.bottomCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar_center_title, "field 'title_bar_center_title'");
    target.title_bar_center_title = finder.castView(view, R.id.title_bar_center_title, "field 'title_bar_center_title'");
    return unbinder;
  }

  /**
   * Protected, so a subclass of this binder can supply its own ViewUnbinder.
   */
  protected CameraActivity$$ViewBinder.ViewUnbinder<T> createUnbinder(T target) {
    return new CameraActivity$$ViewBinder.ViewUnbinder<T>(target);
  }

  public static class ViewUnbinder<T extends CameraActivity> implements Unbinder {
    private T target;

    View titleLeftView;

    View titleRightView;

    View bottomLeftView;

    View bottomRightView;

    View bottomCenterView;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target also serves as the bound flag: it is nulled after the first unbind, so any later
      // call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      this.target = null;
    }

    /**
     * Only the five clickable views have listeners to clear; the texture view and the title text
     * are only nulled in the target.
     */
    protected void unbindViews(T target) {
      target.mTextureView = null;

      titleLeftView.setOnClickListener(null);
      target.title_bar_left_btn = null;
      titleRightView.setOnClickListener(null);
      target.title_bar_right_btn = null;
      bottomLeftView.setOnClickListener(null);
      target.bottom_bar_left_btn = null;
      bottomRightView.setOnClickListener(null);
      target.bottom_bar_right_btn = null;
      bottomCenterView.setOnClickListener(null);
      target.bottom_bar_center_btn = null;
      target.title_bar_center_title = null;
    }
  }
}
