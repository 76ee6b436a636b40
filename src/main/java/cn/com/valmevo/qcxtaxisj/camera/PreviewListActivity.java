package cn.com.valmevo.qcxtaxisj.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.util.FileManager;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 已拍照片列表：FileManager.imagePath 里的 jpg/png 照片，新的在前，每行三张。点一张以结果码 1 返回，
 * extras 带 "path"；按返回键则不选（RESULT_CANCELED）。界面在代码里生成。
 */
public class PreviewListActivity extends Activity implements AdapterView.OnItemClickListener {
    private File[] photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = new File(FileManager.imagePath).listFiles(FileManager.filter(".*\\.png|.*\\.jpg"));
        Arrays.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<File>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(getContext());
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                }
                Picasso.with(getContext()).load(getItem(position)).resize(size, size).centerCrop().into(view);
                return view;
            }
        });
        grid.setOnItemClickListener(this);

        TextView empty = new TextView(this);
        empty.setText("还没有拍过照片");
        empty.setGravity(Gravity.CENTER);
        FrameLayout root = new FrameLayout(this);
        root.addView(grid);
        root.addView(empty);
        grid.setEmptyView(empty);
        setContentView(root);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("path", photos[position].getAbsolutePath());
        setResult(1, data);
        finish();
    }
}
