/*
 * Base activity that gives its subclasses one reusable progress dialog and fragment switching
 * inside the ppsgame_fragment_container view. The dialog is built on the first showDialog call and
 * kept in the protected field for later calls. removerFragment goes through onBackPressed, so each
 * subclass's own back handling decides whether a fragment is popped or the screen closes.
 */
package com.ixlero.sdk;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.ixlero.sdk.fragment.PPSFragmentListener;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSProgressDialog;

/**
 * 最基础的Fragment Activity
 */
public class PPSBaseFragmentActiviy extends FragmentActivity implements
		PPSFragmentListener {

	protected PPSProgressDialog dialog;

	@Override
	public Dialog getDialog() {

		return dialog;
	}

	@Override
	public void hiddenDialog() {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void removerFragment() {

		onBackPressed();
	}

	@Override
	public void showDialog(String msg) {

		// Built once and reused; it ignores outside touches and the back key, so it stays up until
		// hiddenDialog dismisses it.
		if (dialog==null) {
			dialog = PPSProgressDialog.createDialog(this,
					"pps_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
		dialog.setMessage(msg);
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void switchFragment(Fragment from, Fragment to) {

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		if (!to.isAdded()) { // 先判断是否被add过
			ft.hide(from); // 隐藏当前的fragment，add下一个到Activity中
			ft.add(PPSResourcesUtil.getViewID(this, "ppsgame_fragment_container"),
					to);
			// Only a newly added fragment gets a back-stack entry; the show/hide branch leaves the
			// stack depth unchanged.
			ft.addToBackStack(null);
		} else {
			ft.hide(from).show(to); // 隐藏当前的fragment，显示下一个
		}
		ft.commit();
	}

}
