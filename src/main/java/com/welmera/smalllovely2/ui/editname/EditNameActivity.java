/*
 * Lets the user rename one device. initData reads the current name and the mac from the launching
 * intent and fills the text field. A text watcher then marks the name valid only when it has 1 to
 * 16 characters. The save button closes the screen if the text is unchanged, and otherwise asks
 * the presenter to update the name. When onNameUpdated reports success, the new name is posted on
 * the event bus, a device-change broadcast carries the mac, and the screen closes.
 */
package com.welmera.smalllovely2.ui.editname;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.base.BaseBleActivity;
import com.welmera.smalllovely2.base.MyApp;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.greenrobot.eventbus.EventBus;

import unnamed.BasePresenter;
import unnamed.EditNamePresenter;
import unnamed.EditNameView;
import unnamed.SimpleTextWatcher;

public class EditNameActivity extends BaseBleActivity implements EditNameView {

    @BindView(R.id.materialEditText)
    MaterialEditText mMaterialEditText;

    private String deviceName;
    private String mac;
    /**
     * Set true in initData and then recomputed by the text watcher after every edit; save does
     * nothing while it is false.
     */
    private boolean nameValid;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records this screen as the app's current activity.
        MyApp.getInstance().currentActivity = this;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ButterKnife.bind(this);
    }

    @Override
    public String[] getEventNames() {
        return new String[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_editname;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.edit_name);
    }

    @Override
    public void onBleEvent(String action, Object object) {

    }

    @Override
    public void onNameUpdated(String deviceName) {
        // The bare name string is the event object, so subscribers are matched by the String type.
        EventBus.getDefault().post(deviceName);
        sendDeviceChangeBroadcast(mac);
        finish();
    }

    public EditNamePresenter createPresenter() {
        return new EditNamePresenter();
    }

    @Override
    public void initView() {
        mMaterialEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Example: an empty field clears validity, refocuses the field, asks for the soft
                // keyboard and shows an error. Seventeen characters show a different error without
                // moving focus. Anything from 1 to 16 characters is valid.
                int length = mMaterialEditText.getText().toString().length();
                if (length == 0) {
                    nameValid = false;
                    mMaterialEditText.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) mMaterialEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mMaterialEditText, InputMethodManager.SHOW_IMPLICIT);
                    mMaterialEditText.setError(getString(R.string.no_edit));
                } else if (length > 16) {
                    nameValid = false;
                    mMaterialEditText.setError(getString(R.string.edit_10));
                } else {
                    nameValid = true;
                }
            }
        });
    }

    @Override
    public void initData() {
        nameValid = true;
        deviceName = getIntent().getStringExtra("editDeviceName");
        mac = getIntent().getStringExtra("mac");
        // Only a non-empty name is put into the field, and the cursor goes to its end so typing
        // appends to it.
        if (!deviceName.isEmpty()) {
            mMaterialEditText.setText(deviceName);
            mMaterialEditText.setSelection(deviceName.length());
            mMaterialEditText.requestFocus();
        }
    }

    @Override
    public View.OnClickListener getSaveClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameValid) {
                    // Concatenating with "" turns the Editable into a String; an unchanged name
                    // closes the screen without calling the presenter.
                    if (deviceName.equals("" + mMaterialEditText.getText())) {
                        finish();
                    } else {
                        ((EditNamePresenter) getPresenter()).updateName(mac, "" + mMaterialEditText.getText());
                    }
                }
            }
        };
    }
}
