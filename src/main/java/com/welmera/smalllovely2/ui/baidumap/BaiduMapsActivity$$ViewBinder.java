/*
 * Binds BaiduMapsActivity's back text view with ButterKnife and returns an unbinder that clears
 * that field once; a second unbind throws IllegalStateException.
 */
package com.welmera.smalllovely2.ui.baidumap;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmera.smalllovely2.R;

public class BaiduMapsActivity$$ViewBinder<T extends BaiduMapsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    Unbinder unbinder = createUnbinder(target);
    // The lookup fails with the field name in its message if the layout has no back_text view; no
    // listener is attached, so the unbinder only has a field to clear.
    target.mBackText = finder.castView(finder.<View>findRequiredView(source, R.id.back_text, "field 'mBackText'"), R.id.back_text, "field 'mBackText'");
    return unbinder;
  }

  protected BaiduMapsUnbinder<T> createUnbinder(T target) {
    return new BaiduMapsUnbinder<T>(target);
  }

  public static class BaiduMapsUnbinder<T extends BaiduMapsActivity> implements Unbinder {
    private T activity;

    protected BaiduMapsUnbinder(T target) {
      this.activity = target;
    }

    @Override
    public final void unbind() {
      if (activity == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(activity);

      activity = null;
    }

    protected void unbindViews(T target) {
      target.mBackText = null;
    }
  }
}
