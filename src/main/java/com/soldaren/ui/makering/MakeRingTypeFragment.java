/*
 * Shows two buttons and reports the choice to its host activity, which must implement
 * OnTypeSelectListener. The listener is taken from the activity in onAttach, before onCreateView
 * wires the buttons, so the click handlers can call it directly.
 */
package com.soldaren.ui.makering;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.ringtone.R;

/**
 * 制作铃声的第一步: 选择录音("record")或剪辑本地歌曲("edit")
 */
public class MakeRingTypeFragment extends Fragment {
	private OnTypeSelectListener listener;

	public interface OnTypeSelectListener {
		public void onTypeSelect(String type);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnTypeSelectListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity named, so a host that lacks the interface fails at attach
			// time rather than on the first click.
			throw new ClassCastException(activity.toString() + " must implement OnTypeSelectListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_make_ring_type, container, false);
		view.findViewById(R.id.btn_type_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host tells the two choices apart by these exact strings.
				listener.onTypeSelect("record");
			}
		});
		view.findViewById(R.id.btn_type_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTypeSelect("edit");
			}
		});
		return view;
	}
}
