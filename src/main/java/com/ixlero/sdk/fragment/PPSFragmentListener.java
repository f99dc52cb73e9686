/*
 * Calls a fragment makes on its host: show or hide the single progress dialog, pop the current
 * fragment, or swap one fragment for another.
 */
package com.ixlero.sdk.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;

/**
 * Fragment与所在Activity之间的回调：进度框、返回、切换Fragment
 */
public interface PPSFragmentListener {

	public Dialog getDialog();

	public void hiddenDialog();

	public void removerFragment();

	public void showDialog(String msg);

	public void switchFragment(Fragment from, Fragment to);
}
