/*
 * Binds the find screen's views to the activity's fields by required lookup and cast. It also
 * wires two buttons to the activity's single onClick through debouncing listeners. The find button
 * is both stored in a field and given a listener, while the map button only gets a listener. The
 * unbinder keeps both button views so unbind can remove their listeners while nulling the fields.
 * A second unbind throws, because the target is null after the first.
 */
package com.welmera.smalllovely2.ui.find;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.view.WaveView;

public class FindActivity$$ViewBinder<T extends FindActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    FindActivity$$ViewBinder.FindActivityUnbinder<T> unbinder = createUnbinder(target);
    target.mActivitySearchScanIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.activity_search_scan_iv, "field 'mActivitySearchScanIv'"), R.id.activity_search_scan_iv, "field 'mActivitySearchScanIv'");
    target.imageView1 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.imageView1, "field 'imageView1'"), R.id.imageView1, "field 'imageView1'");
    target.viewLine = (View) finder.findRequiredView(source, R.id.view_line, "field 'viewLine'");
    target.mWaveView = (WaveView) finder.castView((View) finder.findRequiredView(source, R.id.wave_view, "field 'mWaveView'"), R.id.wave_view, "field 'mWaveView'");
    target.mCenterLlText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.center_ll_text, "field 'mCenterLlText'"), R.id.center_ll_text, "field 'mCenterLlText'");
    target.mCenterLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.center_ll, "field 'mCenterLl'"), R.id.center_ll, "field 'mCenterLl'");
    // The one view variable is reused, so each button is looked up once and that lookup feeds the
    // field cast, the unbinder and the listener.
    View view;
    view = (View) finder.findRequiredView(source, R.id.activity_search_find_tag_btn, "field 'mFindBtn' and method 'onClick'");
    target.mFindBtn = (ImageButton) finder.castView(view, R.id.activity_search_find_tag_btn, "field 'mFindBtn'");
    unbinder.scanButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks and forwards the rest to target.onClick,
    // which tells the buttons apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLlRssi = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_rssi, "field 'mLlRssi'"), R.id.ll_rssi, "field 'mLlRssi'");
    // The map button has no field on the activity; its view is kept only in the unbinder so its
    // listener can be removed later.
    view = (View) finder.findRequiredView(source, R.id.btn_map, "method 'onClick'");
    unbinder.mapButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    return unbinder;
  }

  protected FindActivityUnbinder<T> createUnbinder(T target) {
    return new FindActivityUnbinder<>(target);
  }

  public static class FindActivityUnbinder<T extends FindActivity> implements Unbinder {
    /**
     * Both views are set during bind and read only in unbindViews, where their click listeners are
     * cleared.
     */
    View scanButtonView;

    View mapButtonView;

    private T target;

    protected FindActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Nulling target after unbindViews turns a repeated unbind into this exception.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    protected void unbindViews(T target) {
      target.mActivitySearchScanIv = null;
      target.imageView1 = null;
      target.viewLine = null;
      target.mWaveView = null;
      target.mCenterLlText = null;
      target.mCenterLl = null;
      // Listeners are cleared through the kept views, since the map button has no activity field
      // to reach it by.
      scanButtonView.setOnClickListener(null);
      target.mFindBtn = null;
      target.mLlRssi = null;
      mapButtonView.setOnClickListener(null);
    }
  }
}
