/*
 * Adds an optional shared title bar and a counted loading dialog to MVP screens. In onCreate, if
 * the layout holds the common_title view, its text, back button, save text and right area are set
 * from overridable hooks that default to null. The loading dialog is shown 80 ms after showLoading
 * and closed only once every showLoading has been matched by a hideLoading. A quick operation that
 * finishes within that delay never shows the dialog at all.
 */
package com.welmera.smalllovely2.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmera.smalllovely2.R;
import com.xx.baselibrary.mvp.base.activity_fragment.MvpActivity;
import com.xx.baselibrary.widget.MaterialLayout;

import unnamed.BasePresenter2;
import unnamed.BaseView;
import unnamed.LoadingDialog;

public abstract class BaseLoadingActivity<V extends BaseView, P extends BasePresenter2<V>>
        extends MvpActivity<V, P> implements BaseView {

    /**
     * Counts showLoading calls not yet matched by hideLoading. The dialog is dismissed
     * only when this reaches zero or below.
     */
    private int loadingCount = 0;

    private LoadingDialog loadingDialog;

    /**
     * Posted by showLoading. The null check covers a run that happens before the dialog exists.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
    };

    /**
     * Created in onCreate on the main thread's looper, so showLoading or hideLoading called before
     * onCreate would fail on a null handler.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        handler = new Handler();

        // The title is found only if the layout is already set when super.onCreate returns.
        // Without it, all title setup is skipped and only a log line is written.
        View title = findViewById(R.id.common_title);
        if (title != null) {
            String titleStr = getTitleText();
            Log.e("BaseLoadingActivity", "title==" + titleStr);
            // When getTitleText returns null or an empty string, the whole title bar is hidden.
            // View.findViewById matches the view's own id first, so the lookup below returns the
            // bar itself.
            if (!TextUtils.isEmpty(titleStr)) {
                TextView titleText = (TextView) title.findViewById(R.id.title_text);
                titleText.setText(titleStr);
            } else {
                title.findViewById(R.id.common_title).setVisibility(View.GONE);
            }

            MaterialLayout back = (MaterialLayout) title.findViewById(R.id.ripple);

            TextView saveText = (TextView) title.findViewById(R.id.title_save);//右边

            LinearLayout llRight = (LinearLayout) title.findViewById(R.id.ll_title_right);

            // The getter is called twice here, so an override should return the same listener each
            // time.
            if (getSaveClickListener() != null) {
                Log.e("BaseLoadingActivity", "onClickTitleComplateListener() != null");
                saveText.setVisibility(View.VISIBLE);
                saveText.setOnClickListener(getSaveClickListener());
            } else {
                Log.e("BaseLoadingActivity", "onClickTitleComplateListener() == null");
                saveText.setVisibility(View.GONE);
            }

            // With no custom listener, the back button simply finishes the screen.
            if (getBackClickListener() != null) {
                back.setOnClickListener(getBackClickListener());
            } else {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            if (getRightClickListener() != null) {
                llRight.setVisibility(View.VISIBLE);
                llRight.setOnClickListener(getRightClickListener());
            } else {
                llRight.setVisibility(View.GONE);
            }
        } else {
            Log.e("BaseLoadingActivity", "title==null");
        }
        // Null by default, so cancelling the dialog triggers no extra action.
        loadingDialog.setOnCancelListener(getCancelListener());
    }

    /**
     * Each call posts another delayed show. Example: two calls set the count to 2; one hideLoading
     * leaves it at 1 and the dialog stays, and the second brings it to 0 and closes it.
     */
    public void showLoading() {
        loadingCount++;
        handler.postDelayed(showRunnable, 80);
    }

    public void hideLoading(boolean on) {
        try {
            // Extra hides push the count below zero. Because the check is <= 0, any later hide
            // still closes the dialog, but a later showLoading can then leave the count at or
            // below zero.
            loadingCount--;
            if (loadingCount <= 0) {
                // Removes every show still within its 80 ms delay, so the dialog cannot appear
                // after it has been hidden.
                handler.removeCallbacks(showRunnable);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // A pending show would run on the dead screen, and a shown dialog would leak its window.
        handler.removeCallbacks(showRunnable);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The five hooks below are read once in onCreate, so a subclass must override them; changing
     * what they return later has no effect.
     */
    public DialogInterface.OnCancelListener getCancelListener() {
        return null;
    }

    public String getTitleText() {
        return null;
    }

    public View.OnClickListener getBackClickListener() {
        return null;
    }

    public View.OnClickListener getSaveClickListener() {
        return null;
    }

    public View.OnClickListener getRightClickListener() {
        return null;
    }
}
