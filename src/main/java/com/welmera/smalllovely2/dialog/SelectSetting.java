/*
 * Shows a full-width dialog anchored to the bottom with three options: pick a photo from the
 * gallery, take one with the camera, or cancel. onCreate inflates the layout and binds the views,
 * and show sizes and places the window before displaying it. onClick launches the chosen flow on
 * the owning activity through ImagePickerNavigator, then dismisses. Both flows ask for a 1:1 crop
 * at 200 by 200.
 */
package com.welmera.smalllovely2.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welmera.smalllovely2.R;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import unnamed.AppContextUtil;
import unnamed.ImagePickerNavigator;

public class SelectSetting extends Dialog {

    private static final String logTag = SelectSetting.class.getSimpleName();

    /**
     * Kept apart from the dialog context because the picker and camera are opened on this
     * activity.
     */
    private Activity activity;

    @BindView(R.id.picture)
    TextView picture;
    @BindView(R.id.camera)
    TextView camera;
    @BindView(R.id.cancel)
    TextView cancel;

    public SelectSetting(Activity context) {
        super(context, R.style.dialog);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sethead_layout);
        // Binding must follow setContentView, since the option views exist only after the layout
        // is inflated.
        ButterKnife.bind(this);
    }

    @Override
    public void show() {
        Window dialogWindow = this.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_enter_exit);
        // lp is the window's own attributes object, so the width and height set below change it in
        // place, and onWindowAttributesChanged then applies them.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        this.onWindowAttributesChanged(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        // A touch outside the sheet closes it, with the same result as the cancel option.
        this.setCanceledOnTouchOutside(true);
        super.show();
    }

    @OnClick({R.id.picture, R.id.camera,R.id.cancel})
    public void onClick(View view) {
        // Picture and camera launch their screen and then dismiss, cancel only dismisses, and any
        // other id is ignored.
        switch (view.getId()) {
            case R.id.picture:
                pickImages();
                this.dismiss();
                break;
            case R.id.camera:
                takePhoto();
                this.dismiss();
                break;
            case R.id.cancel:
                this.dismiss();
                break;
        }
    }


    public void pickImages() {
        // Single selection with cropping; request code 23 keeps this flow apart from the camera's
        // 24.
        ISListConfig config = new ISListConfig.Builder()
                .multiSelect(false)// 是否多选
                .btnText(AppContextUtil.getStringRes(R.string.confirm))// 确定按钮文字
                .btnTextColor(Color.WHITE)// 确定按钮文字颜色
                .statusBarColor(AppContextUtil.getColorRes(R.color.base_blue))// 设置状态栏颜色
                .backResId(R.drawable.title_ico_btn)// 返回图标ResId
                .title("Images")// 标题
                .titleColor(Color.WHITE)// 标题文字颜色
                .titleBgColor(AppContextUtil.getColorRes(R.color.base_blue))// TitleBar背景色
                .allImagesText("All Images")// 全部图片显示文字
                .needCrop(true)// 是否裁剪
                .cropSize(1, 1, 200, 200)// 裁剪大小
                .needCamera(true)// 是否显示相机按钮
                .maxNum(9)// 最大选择图片数量
                .build();
        // 跳转到图片选择器
        ImagePickerNavigator.getInstance().openImageList(activity, config, 23);
    }


    private void takePhoto() {
        // Uses the same 1:1, 200 by 200 crop as the gallery flow and opens with request code 24.
        ISCameraConfig config = new ISCameraConfig.Builder()
                .needCrop(true)
                .cropSize(1, 1, 200, 200)
                .build();
        ImagePickerNavigator.getInstance().openCamera(activity, config, 24);
    }

}
