/*
 * Binds the activity's back-text view into its mBackText field and returns an unbinder that clears
 * that field again. bind finds the required view by id through the Finder, casts it, stores it in
 * the target, and returns the unbinder built by createUnbinder. The unbinder keeps the activity
 * until unbind runs once, which clears the field and drops the reference.
 */
package com.welmera.smalllovely2.ui.googlemap;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmera.smalllovely2.R;

public class GoogleMapsActivity$$ViewBinder<T extends GoogleMapsActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        ActivityUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.back_text, "field 'mBackText'");
        target.mBackText = finder.castView(view, R.id.back_text, "field 'mBackText'");
        return unbinder;
    }

    /**
     * Protected so a subclass binder can supply an unbinder whose releaseViews clears more fields.
     */
    protected ActivityUnbinder<T> createUnbinder(T target) {
        return new ActivityUnbinder<>(target);
    }

    public static class ActivityUnbinder<T extends GoogleMapsActivity> implements Unbinder {
        private T activity;

        protected ActivityUnbinder(T target) {
            this.activity = target;
        }

        @Override
        public final void unbind() {
            // A second unbind finds activity already null and throws, so each unbinder is
            // single-use.
            if (this.activity == null) throw new IllegalStateException("Bindings already cleared.");
            this.releaseViews(this.activity);
            this.activity = null;
        }

        protected void releaseViews(T target) {
            target.mBackText = null;
        }
    }
}
