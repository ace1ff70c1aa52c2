/*
 * Stand-in for the image picker library's list screen (the library is not served here): shows
 * the images in the phone's DCIM and Pictures folders through the app's ImageLoader; a tap picks
 * one, crops it as the config says and returns its path in a list under "result".
 */
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.yuyh.library.imgsel.common.Cropper;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ISListActivity extends Activity {

    private static final int COLUMNS = 3;
    private static ImageLoader imageLoader;
    private ISListConfig config;
    private final List<String> images = new ArrayList<>();

    public static void startForResult(Activity activity, ISListConfig config, ImageLoader loader, int requestCode) {
        imageLoader = loader;
        activity.startActivityForResult(new Intent(activity, ISListActivity.class).putExtra("config", config), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ISListConfig) getIntent().getSerializableExtra("config");
        // This walks only these two folders, on the main thread, while the real picker queries the
        // MediaStore for images anywhere on the device.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        final int side = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(ISListActivity.this);
                view.setLayoutParams(new GridView.LayoutParams(side, side));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageLoader.displayImage(ISListActivity.this, images.get(position), view);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(images.get(position));
            }
        });
        setContentView(grid);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file.getAbsolutePath());
            }
        }
    }

    private void pick(String path) {
        String result = path;
        if (config.needCrop) {
            try {
                result = Cropper.crop(this, BitmapFactory.decodeFile(path), config.aspectX, config.aspectY,
                        config.outputX, config.outputY);
            } catch (IOException e) {
                Log.e("ISListActivity", "crop failed", e);
                return;
            }
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(result);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        finish();
    }
}
