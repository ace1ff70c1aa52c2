/*
 * Butter Knife view binding for DeviceActivity. bind finds the recycler view, back text and tip
 * views in source by id, casts each one and stores it in the target's fields, then returns an
 * unbinder that holds the target. Calling unbind on that unbinder sets the same three fields to
 * null and drops its reference to the target.
 */
package com.welmera.smalllovely2.ui.device;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmera.smalllovely2.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class DeviceActivity$$ViewBinder<T extends DeviceActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup. A missing id makes findRequiredView throw rather
    // than leave a field null.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    target.mRecyclerView = finder.castView(finder.<View>findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
    target.mBackText = finder.castView(finder.<View>findRequiredView(source, R.id.back_text, "field 'mBackText'"), R.id.back_text, "field 'mBackText'");
    target.tv_tip = finder.castView(finder.<View>findRequiredView(source, R.id.tv_tip, "field 'tv_tip'"), R.id.tv_tip, "field 'tv_tip'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  public static class ViewUnbinder<T extends DeviceActivity> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target reference also serves as the bound flag: it is set to null after the first
      // unbind, so a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindFields(target);
      target = null;
    }

    protected void unbindFields(T target) {
      target.mRecyclerView = null;
      target.mBackText = null;
      target.tv_tip = null;
    }
  }
}
