/*
 * Shows a placeholder player screen when nothing is playing. It swaps in the player-null
 * background and wires a button that asks the hosting activity, cast to Callback, to run its
 * default play action. The button label can be replaced through an argument, and a loading layout
 * can be revealed later with showLoading.
 */
package com.galrebex.mediaserver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.callback.Callback;

/**
 * PlayerNullFragment is a fragment to display the player
 * when no media is playing.
 */
public class PlayerNullFragment extends BaseFragment {
	
	/**
	 * Found in onCreateView, so it stays null until the view has been inflated.
	 */
	View loadingView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_player_null, container, false);
		loadingView = v.findViewById(R.id.layoutLoading);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLogTag("FragPlayerNull");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		getBaseActivity().setBackgroundResource(R.drawable.background_player_null, false);

		Button button = (Button) view.findViewById(android.R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Callback) getBaseActivity()).playDefaultAction();
			}
		});
		// The label is replaced only when arguments exist and hold this key; otherwise the
		// layout's own text stays.
		if (getArguments() != null && getArguments().containsKey("inParamsButtonName_FragPlayerNull")) {
			button.setText(getArguments().getString("inParamsButtonName_FragPlayerNull"));
		}
	}

	/**
	 * Works only after onCreateView has stored loadingView; nothing here ever hides it again.
	 */
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}
}
