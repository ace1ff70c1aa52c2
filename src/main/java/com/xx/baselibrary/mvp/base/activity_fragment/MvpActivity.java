/*
 * Gives each screen a fixed start-up order: the layout is set, then the presenter is made and
 * given this activity as its view, and on destroy the view is detached so the presenter no longer
 * reaches a finished screen. Screens override getLayoutId and usually createPresenter; the toast
 * methods all go through ToastUtil.
 */
package com.xx.baselibrary.mvp.base.activity_fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.BasePresenter;
import unnamed.ToastUtil;

/**
 * Base of the screens: shows getLayoutId() and attaches the screen to its presenter for as long
 * as the screen lives.
 */
public abstract class MvpActivity<V, P extends BasePresenter<V>> extends AppCompatActivity {

    private BasePresenter presenter;

    public abstract int getLayoutId();

    /**
     * The presenter this screen works with; by default the one createPresenter makes.
     */
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    /**
     * Null for a screen without a presenter.
     */
    public BasePresenter createPresenter() {
        return null;
    }

    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first so a presenter attached next already finds the screen's views.
        setContentView(getLayoutId());
        presenter = initPresenter();
        if (presenter != null) {
            // The presenter is held as a raw type, so attachView accepts this without a check
            // against V; that raw call is what the warning suppression covers.
            presenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // From here on getView returns null, so presenter work that finishes late must expect
            // that.
            presenter.detachView();
        }
    }

    public void showToast(String message) {
        ToastUtil.show(message);
    }

    /**
     * Same as showToast.
     */
    public void showMessage(String message) {
        ToastUtil.show(message);
    }

    public void showToastResId(int resId) {
        ToastUtil.show(resId);
    }
}
