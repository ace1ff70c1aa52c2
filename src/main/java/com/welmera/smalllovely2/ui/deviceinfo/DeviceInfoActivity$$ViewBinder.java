/*
 * Connects the device-info screen's views to its fields by resource ID and routes taps on five of
 * them to the screen's single onClick handler: the name row, the picture and the three check
 * boxes. bind looks up every view, casts it to the field's type and stores it in the target. For
 * each clickable view, bind also records the view in a ViewUnbinder. The returned ViewUnbinder's
 * unbind later nulls every field and detaches those five listeners. It may be called once; a
 * second call throws.
 */
package com.welmera.smalllovely2.ui.deviceinfo;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmera.smalllovely2.R;

// Generated code from Butter Knife. Do not modify!
public class DeviceInfoActivity$$ViewBinder<T extends DeviceInfoActivity> implements ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout lacking any of these IDs makes binding fail
   * instead of leaving a field null; the quoted text names the field for that error message.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each clickable view can be stored in it as soon
    // as it is found.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    target.mTitleSave = finder.castView(finder.findRequiredView(source, R.id.title_save, "field 'mTitleSave'"), R.id.title_save, "field 'mTitleSave'");
    target.mLlEditHead = finder.castView(finder.findRequiredView(source, R.id.ll_edit_head, "field 'mLlEditHead'"), R.id.ll_edit_head, "field 'mLlEditHead'");
    View view;
    view = finder.findRequiredView(source, R.id.ll_edit_name, "field 'mLlEditName' and method 'onClick'");
    target.mLlEditName = finder.castView(view, R.id.ll_edit_name, "field 'mLlEditName'");
    // Keeping the view here lets clearFields remove the listener even after the target's field has
    // been nulled.
    unbinder.llEditNameView = view;
    // The debounced listener forwards the clicked view to target.onClick, which tells the five
    // sources apart by view ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLlEditLongAralm = finder.castView(finder.findRequiredView(source, R.id.ll_edit_long_aralm, "field 'mLlEditLongAralm'"), R.id.ll_edit_long_aralm, "field 'mLlEditLongAralm'");
    target.mLlEditNearAralm = finder.castView(finder.findRequiredView(source, R.id.ll_edit_near_aralm, "field 'mLlEditNearAralm'"), R.id.ll_edit_near_aralm, "field 'mLlEditNearAralm'");
    view = finder.findRequiredView(source, R.id.edit_head, "field 'mEditHead' and method 'onClick'");
    target.mEditHead = finder.castView(view, R.id.edit_head, "field 'mEditHead'");
    unbinder.editHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mManagerName = finder.castView(finder.findRequiredView(source, R.id.manager_name, "field 'mManagerName'"), R.id.manager_name, "field 'mManagerName'");
    target.mTvLongAralm = finder.castView(finder.findRequiredView(source, R.id.tv_long_aralm, "field 'mTvLongAralm'"), R.id.tv_long_aralm, "field 'mTvLongAralm'");
    target.mTvCloseAralm = finder.castView(finder.findRequiredView(source, R.id.tv_close_aralm, "field 'mTvCloseAralm'"), R.id.tv_close_aralm, "field 'mTvCloseAralm'");
    // These two targets are plain View fields, so the found view is stored without a cast.
    target.mViewLongAralm = finder.findRequiredView(source, R.id.view_long_aralm, "field 'mViewLongAralm'");
    target.mViewNearAralm = finder.findRequiredView(source, R.id.view_near_aralm, "field 'mViewNearAralm'");
    view = finder.findRequiredView(source, R.id.checkBox1, "field 'mCheckBox1' and method 'onClick'");
    target.mCheckBox1 = finder.castView(view, R.id.checkBox1, "field 'mCheckBox1'");
    unbinder.checkBox1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.checkBox2, "field 'mCheckBox2' and method 'onClick'");
    target.mCheckBox2 = finder.castView(view, R.id.checkBox2, "field 'mCheckBox2'");
    unbinder.checkBox2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.checkBox3, "field 'mCheckBox3' and method 'onClick'");
    target.mCheckBox3 = finder.castView(view, R.id.checkBox3, "field 'mCheckBox3'");
    unbinder.checkBox3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass of this binder can return its own ViewUnbinder subclass while bind
   * stays unchanged.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  public static class ViewUnbinder<T extends DeviceInfoActivity> implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null, which is how a repeated unbind is detected.
     */
    private T target;

    View llEditNameView;

    View editHeadView;

    View checkBox1View;

    View checkBox2View;

    View checkBox3View;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the double-call check and the clearing of target always wrap whatever clearFields a
     * subclass supplies.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    /**
     * Relies on bind having filled all five stored views; each listener is detached before its
     * field is nulled.
     */
    protected void clearFields(T target) {
      target.mTitleSave = null;
      target.mLlEditHead = null;
      llEditNameView.setOnClickListener(null);
      target.mLlEditName = null;
      target.mLlEditLongAralm = null;
      target.mLlEditNearAralm = null;
      editHeadView.setOnClickListener(null);
      target.mEditHead = null;
      target.mManagerName = null;
      target.mTvLongAralm = null;
      target.mTvCloseAralm = null;
      target.mViewLongAralm = null;
      target.mViewNearAralm = null;
      checkBox1View.setOnClickListener(null);
      target.mCheckBox1 = null;
      checkBox2View.setOnClickListener(null);
      target.mCheckBox2 = null;
      checkBox3View.setOnClickListener(null);
      target.mCheckBox3 = null;
    }
  }
}
