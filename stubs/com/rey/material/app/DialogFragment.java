/* Stand-in for rey material's DialogFragment (library not available here): a support DialogFragment that
 * shows the Dialog its Dialog.Builder builds. */
package com.rey.material.app;

import android.os.Bundle;

/** 以 Dialog.Builder 生成对话框的 DialogFragment。 */
public class DialogFragment extends android.support.v4.app.DialogFragment {
	private Dialog.Builder builder;

	/**
	 * The builder is kept in the instance (it is usually an anonymous class, which can't be saved in
	 * arguments), so a fragment recreated by the system after a configuration change has none.
	 */
	public static DialogFragment newInstance(Dialog.Builder builder) {
		DialogFragment fragment = new DialogFragment();
		fragment.builder = builder;
		return fragment;
	}

	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		return builder.build(getActivity(), this);
	}
}
