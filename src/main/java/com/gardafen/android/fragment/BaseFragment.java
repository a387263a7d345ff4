package com.gardafen.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. Subclasses build their view in onInitView; the pull checks tell a
 * hosting split view whether the fragment's content is scrolled to its start or end.
 */
public class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onInitView(inflater, container, savedInstanceState);
	}

	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public boolean isReadyForPullStart() {
		return false;
	}

	public boolean isReadyForPullEnd() {
		return false;
	}
}
