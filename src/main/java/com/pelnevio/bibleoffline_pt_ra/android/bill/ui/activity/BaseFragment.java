/*
 * Mirrors the activity base for support fragments: helpers are built in onCreate from the host
 * activity that getActivity() returns, and cleared in onDestroy.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.feedback.ActivityWrapper;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.toast.ToastHelper;

public abstract class BaseFragment extends Fragment {
	private ActivityWrapper activityHelper;
	private ToastHelper toastHelper;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityHelper = new ActivityWrapper(getActivity());
		// Toasts use the host activity as their context, so they follow the activity rather than
		// the fragment.
		toastHelper = new ToastHelper(getActivity());
	}

	/**
	 * Same lifetime rule as the activity base: calling this before onCreate or after onDestroy
	 * hits a null helper.
	 */
	protected void showLong(final String message) {
		toastHelper.showLong(message);
	}

	protected void showShort(final String message) {
		toastHelper.showShort(message);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activityHelper = null;
		toastHelper = null;
	}
}
