package com.galrebex.mediaserver.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.models.NewChannel;
import com.galrebex.mediaserver.models.NewChannelProgram;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the current program of one channel, recomputed on each minute tick so the panel moves on
 * when programs change.
 */
public class FragTvProgramInfo extends BaseFragment {	
	
	private final String TAG = "FragTvProgramInfo";
	
	/** Time format instance for formatting Date in 'HH:mm' format */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/** Date format instance for formatting Date in 'dd, MMMM, yyyy' format */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMMM, yyyy");
	
	/** Root view to be used to update the layout */
	private View rootView = null;
	
	/** Channel whose current program is shown */
	private NewChannel channel = null;
	
	private TextView titleView;
	private TextView categoryView;
	private TextView durationView;
	private TextView descriptionView;
	
	/** 
	 * Timer tick broadcast receiver. This receiver is used to update the 'program time'
	 * based on the broadcast intent {@link Intent#ACTION_TIME_TICK}.
	 */
	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {			
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
			// Update program time
			showChannel(channel);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the fragment layout and get its views
		rootView = inflater.inflate(R.layout.frag_tv_program_info, container, false);
	
		titleView = (TextView) rootView.findViewById(R.id.lblProgramTitle);
		categoryView = (TextView) rootView.findViewById(R.id.lblProgramCategory);
		durationView = (TextView) rootView.findViewById(R.id.lblProgramDuration);
		descriptionView = (TextView) rootView.findViewById(R.id.lblProgramDescription);
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLogTag(TAG);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Show the channel in program info panel
	 * @param channel channel to show
	 */
	public void showChannel(NewChannel channel) {
		
		NewChannelProgram currentProgram = null;
		// The channel is stored even before the views exist, so onResume() can show it later. The program
		// is looked up again on every call, so each tick picks up the program airing now.
		this.channel = channel;
		
		// Update the controls based on the available programs
		if (this.channel != null) {
			currentProgram = channel.getProgramAt(new Date());
		}
		
		// Return if no views are initialized yet
		if (titleView == null) {
			// The views are null until onCreateView runs; in that case only the channel is
			// remembered.
			return;
		}
		
		// Set control values to empty
		titleView.setText("");
		categoryView.setText(R.string.unknown_category);
		durationView.setText("");
		descriptionView.setText("");
		
		if (currentProgram != null) {
			
			// Set title
			titleView.setText(
					currentProgram.getTitle().isEmpty() ? 
							"" : currentProgram.getTitle());
			
			// Set category
			String tags = TextUtils.join(", ", currentProgram.getTags());
			// Tags are joined with ", ". An empty tag list falls back to the unknown-category
			// string.
			categoryView.setText(
					(tags.isEmpty()) ? 
							getString(R.string.unknown_category) : tags);
			
			// Set duration
			String duration = String.format(
					"%s - %s %s", 
					timeFormat.format(currentProgram.getStartTime()), 
					timeFormat.format(currentProgram.getEndTime()),
					dateFormat.format(currentProgram.getEndTime()));
			// The date comes from the end time, so a program running past midnight shows the day
			// it ends.
			durationView.setText(duration);
			
			// Set description
			descriptionView.setText(
					TextUtils.isEmpty(
							currentProgram.getDescription()) ? 
									"" : currentProgram.getDescription());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Show channel
		showChannel(channel);
		
		// The channel is shown first, then the minute tick keeps it current until onPause() unregisters
		// the receiver.
		getBaseActivity().registerReceiver(
				timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		
		// Pairs with the registration in onResume(); unregistering when it was never registered throws
		// IllegalArgumentException.
		getBaseActivity().unregisterReceiver(timeTickReceiver);
	}
}
