/*
 * Builds a fresh single-choice AlertDialog on each show from the title, items and selection set
 * beforehand. Clicks update the stored selection, so the OK button reports the last item picked.
 * flag is passed back unchanged in both callbacks.
 */
package cn.com.valmevo.qcxtaxisj.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * 单选列表对话框：setDatas给出选项和默认选中项，show(flag)显示。点选项回调onSelect，
 * 点"确定"回调onSure并关闭；flag原样带回，区分是哪一次选择。
 */
public class ListSelectDialog {

	public interface SelectListener {
		void onSelect(int flag, int tag);

		void onSure(int flag, int tag, String value);
	}

	private final Context context;
	private SelectListener listener;
	private String title;
	private String[] datas;
	private int selected;

	private ListSelectDialog(Context context) {
		this.context = context;
	}

	public static ListSelectDialog newInstance(Context context) {
		return new ListSelectDialog(context);
	}

	public void setSelectListener(SelectListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDatas(String[] datas, int selected) {
		this.datas = datas;
		this.selected = selected;
	}

	public void setDatas(List<String> datas, int selected) {
		// The list is copied into a new array, so later changes to the list do not reach the
		// dialog.
		setDatas(datas.toArray(new String[datas.size()]), selected);
	}

	public void show(final int flag) {
		new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(datas, selected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored here because the OK button's listener reads selected; without a
						// click it still holds the value from setDatas.
						selected = which;
						listener.onSelect(flag, which);
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onSure(flag, selected, datas[selected]);
					}
				}).show();
	}
}
