/*
 * Binds the edit-name screen's text field by looking it up as a required view and casting it. It
 * returns an unbinder that holds the screen until unbind clears the field again. A second unbind
 * throws, because the held reference is null by then.
 */
package com.welmera.smalllovely2.ui.editname;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmera.smalllovely2.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class EditNameActivity$$ViewBinder<T extends EditNameActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    EditNameActivity$$ViewBinder.EditNameUnbinder<T> unbinder = createUnbinder(target);
    target.mMaterialEditText = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.materialEditText, "field 'mMaterialEditText'"), R.id.materialEditText, "field 'mMaterialEditText'");
    return unbinder;
  }

  protected EditNameUnbinder<T> createUnbinder(T target) {
    return new EditNameUnbinder<>(target);
  }

  public static class EditNameUnbinder<T extends EditNameActivity> implements Unbinder {
    private T target;

    protected EditNameUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Setting target to null after unbindViews makes a repeated unbind fail here instead of
      // touching the screen a second time.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    protected void unbindViews(T target) {
      target.mMaterialEditText = null;
    }
  }
}
