package com.galrebex.mediaserver.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.WatchTv;
import com.galrebex.mediaserver.models.NewChannel;
import com.galrebex.mediaserver.models.NewChannelProgram;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.DisplayUtils;
import com.galrebex.mediaserver.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists channels with their current and next program, sorted by numeric channel id, and redraws
 * every minute on the time tick.
 */
public class FragTvGuide extends BaseFragment {	
	
	private final String TAG = "FragTvGuide";

	/** ListView instance used to display available channel program */
	private ListView channelList = null;

	/** Channel list adapter */
	private ChannelAdapter adapter = null;
	private WatchTv activity = null;
	
	/** 
	 * Timer tick broadcast receiver. This receiver is used to update the 'time lapsed'
	 * icon based on the broadcast intent {@link Intent#ACTION_TIME_TICK}.
	 */
	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {			
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
			// Notify data change
			if (adapter != null) {
				// Redraws the rows so the elapsed-time icon and the "starting soon" label follow
				// the clock.
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the fragment layout and get list component
		View view = inflater.inflate(R.layout.frag_tv_guide, container, false);
		channelList = (ListView) view.findViewById(android.R.id.list);
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLogTag(TAG);
		
		super.onCreate(savedInstanceState);
		// The cast requires the host to be a WatchTv; any other host throws ClassCastException
		// here.
		activity = (WatchTv) getActivity();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Set adapter
		channelList.setAdapter(adapter = new ChannelAdapter());
		
		// Register observer to indicate if 'FastScroll' should be enabled
		adapter.registerDataSetObserver(new DataSetObserver() {
			
			@Override
			public void onChanged() {
				
				// Enable the fast scroll only if there are 50 or more channels
				channelList.setFastScrollEnabled(adapter.getCount() >= 50);
			}
		});
		
		// Register item click listener
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener () {

			@Override 
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				
				// Get the channel and start playing it
				NewChannel channel = (NewChannel) parent.getAdapter().getItem(position);
				AnalyticsApplication.getInstance().sendEvent(
						"tv.changedChannelFromEpg", "userAction");
				activity.playChannel(channel);		
			}
		});
	}
	
	/**
	 * Select the channel from the available list 
	 * @param channel channel object to select
	 */
	public void selectChannel(NewChannel channel) {
		
		// Return if adapter is not initialized yet
		if (adapter == null) {
			return;
		}
		
		if(channel != null) {
			
			// Select the channel in list view
			for (int idx = 0; idx < adapter.getCount(); idx++) {
				// Checks the row with the matching id and unchecks every other row, so at most one
				// stays checked. Ids are compared rather than objects, so a newer object for the
				// same channel still matches.
				channelList.setItemChecked(
						idx, adapter.getChannel(idx).getChannelId().equals(channel.getChannelId()));
			}
		} else {
			
			// Deselect the checked channel
			channelList.setItemChecked(channelList.getCheckedItemPosition(), false);
		}
	}
	
	/**
	 * Refresh the channel list with given list
	 * @param channelIds list of channel Id's to refresh
	 */
	public void refreshChannels(List<String> channelIds) {
		
		// Return if adapter is not initialized yet
		if (adapter == null) {
			return;
		}
		
		NewChannel selectedChannel = null;
		
		// Get selected channel
		if(channelList.getCheckedItemCount() > 0)  {
			// The selection is read before removal because removing a row shifts the positions
			// after it.
			selectedChannel = 
					adapter.getChannel(channelList.getCheckedItemPosition());
		}
		
		// Update listView and select previously selected channel
		adapter.removeChannelsNotIn(channelIds);
		
		// Reselects by id only if the channel survived removal; otherwise the check is cleared.
		if(selectedChannel!= null && findChannel(selectedChannel.getChannelId()) != null) {
			selectChannel(selectedChannel);
		} else {
				selectChannel(null);
				
		}
	}

	/**
	 * Update/append the given channel to channel list
	 * @param channel channel to add
	 */
	public void updateChannel(NewChannel channel) {
		
		NewChannel selectedChannel = null;
		
		// Return if adapter is not initialized yet
		if (adapter == null) {
			return;
		}
		
		// Get selected channel
		if(channelList.getCheckedItemCount() > 0)  {
			// The selected channel is captured before insertion, because an insert in the middle
			// shifts the checked position.
			selectedChannel = 
					adapter.getChannel(channelList.getCheckedItemPosition());
		}
		
		adapter.addChannel(channel);	
		// Reselecting by id moves the check to the channel's new position. With no prior
		// selection, this clears any checked row.
		selectChannel(selectedChannel);		
	}

	/**
	 * Find channel in the channel list
	 * @param channelId channel Id to find
	 * @return channel object if found else null
	 */
	public NewChannel findChannel(String channelId) {
		
		// Return if adapter is not initialized yet
		if (adapter == null) {
			return null;
		}

		// Loop through list and find matching channel
		for (int idx = 0; idx < adapter.getCount(); idx++) {
			// Linear search by channel id; the first match is returned.
			if(adapter.getChannel(idx).getChannelId().equals(channelId)) {				
				return adapter.getChannel(idx);
			}
		} 
	
		return null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registered here and unregistered in onPause(). Keep the two paired, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		getBaseActivity().registerReceiver(
				timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		
		getBaseActivity().unregisterReceiver(timeTickReceiver);
	}
	
	/**
	 * Channel adapter for displaying and managing the channel list
	 */
	private class ChannelAdapter extends BaseAdapter {
		
		/** List of channels added to the adapter */
		private final List<NewChannel> channels = new ArrayList<NewChannel>(2);
		
		/** Formatter instance used to get time in 'HH:mm' format */
		private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		
		/**
		 * Get the context
		 * @return context
		 */
		private Context getContext() {
			// The host activity supplies the context used to inflate rows.
			return getBaseActivity();
		}
		
		/**
		 * Add a channel to the list
		 * @param channel Channel to add
		 */
		private void addChannel(NewChannel channel) {
		
			// Check if list doesn't contain channel, add in list in sorted
			for (int idx = 0; idx < channels.size(); idx++) {

				// An id already present has its stored object replaced by the given one, so its
				// fresh programs are shown. Otherwise the channel goes before the first larger id,
				// compared as integers, so "2" sorts before "10". A non-numeric id throws
				// NumberFormatException.
				if(channels.get(idx).getChannelId().equals(channel.getChannelId())) {
					channels.set(idx, channel);
					
					// Notify data change
					notifyDataSetChanged();
					return;
				} else if (
						Integer.parseInt(channel.getChannelId()) < 
						Integer.parseInt(channels.get(idx).getChannelId())) {
					// Insert the channel and in sorted list
					channels.add(idx, channel);
					
					// Notify data change
					notifyDataSetChanged();
					return;
				}
			}			
			// Add to end
			channels.add(channel);
			// Notify data change
			notifyDataSetChanged();
		}

		/**
		 * Remove the channels that are not in the given list
		 * @param refChannels channel list as reference
		 */
		private void removeChannelsNotIn(List<String> refChannels) {
		
			// Iterating backwards keeps a removal from skipping the channel after it.
			for (int idx = channels.size() - 1; idx >= 0; idx--) {
				
				// Remove item which is not in given list
				if(!refChannels.contains(channels.get(idx).getChannelId())) {
					
					channels.remove(idx);
					
					// Notify data change
					notifyDataSetChanged();
				}
			}		
		}

		/**
		 * Get channel at specified position
		 * @param position Position to get Channel from
		 * @return {@link NewChannel} object at the position
		 */
		public NewChannel getChannel(int position) {
			return channels.get(position);
		}
		
		@Override
		public int getCount() {
			return channels.size();
		}
		
		@Override
		public Object getItem(int position) {
			return getChannel(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The row id is the hash of the channel id, so two distinct ids can share a row id.
			return channels.get(position).getChannelId().hashCode();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			// Recycled rows arrive with the previous channel's values, which is why every widget
			// is reset below.
			if (convertView == null) {
				
				// Inflate the view
	            convertView = 
	            		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
	            				inflate(R.layout.layout_list_item_tv_guide_detailed, parent, false);	            
	        }
			
			NewChannel channel = getChannel(position);
			
			// Get current and next programs
			NewChannelProgram currentProgram = 
					channel.getProgramAt(new Date());
			NewChannelProgram nextProgram = null;
			
			// Past the last program, get throws and is caught, so nextProgram stays null. With no
			// current program, indexOf gives -1 and index 0 is fetched, but nextProgram is only
			// shown when currentProgram is set.
			try {
				// Get the next program
				nextProgram = channel.getPrograms().get(channel.getPrograms().indexOf(currentProgram) + 1);
			}
			catch (Exception ex) {
				Logger.debug(TAG, "Next program not available");
			}
			
			// Get the widgets from layout
			TextView channelName =  
					(TextView) convertView.findViewById(R.id.lblChannel);
			TextView currentProgramName =  
					(TextView) convertView.findViewById(R.id.lblPlayingNow);
			TextView nextProgramName =  
					(TextView) convertView.findViewById(R.id.lblPlayingNext);
			TextView currentProgramTime =  
					(TextView) convertView.findViewById(R.id.lblPlayingNowTime);
			TextView nextProgramTime =  
					(TextView) convertView.findViewById(R.id.lblPlayingNextTime);
			ImageView currentProgramTimeProgress = 
					(ImageView) convertView.findViewById(R.id.imgPlayingNowTimeLapsed);
						
			// Initialize the views
			channelName.setText("");
			// The placeholder stays when the current program is missing or has an empty title.
			currentProgramName.setText(R.string.no_information_available);
			currentProgramTime.setText("");
			nextProgramName.setText("");
			nextProgramTime.setText("");
			currentProgramTimeProgress.setImageDrawable(null);			
			currentProgramTimeProgress.setVisibility(View.GONE);
			
			// Set the channel name
			channelName.setText(channel.getName());
			
			// Update the controls based on the available programs
			if (currentProgram != null) {
				
				// Time lapsed progress icon
				Drawable progressIcon = null;
				
				// Set the current program's name
				if (!currentProgram.getTitle().isEmpty()) {
					currentProgramName.setText(currentProgram.getTitle());
				}
				
				// Set time
				currentProgramTime.setText(String.format(
						"%s - %s", 
						timeFormat.format(currentProgram.getStartTime()), 
						timeFormat.format(currentProgram.getEndTime())));
				
				// Width and height of time lapsed icon
				int iconWidthHeight = 
						DisplayUtils.dpToPx(getContext(), 16.0F);
				int iconProgressThickness = 
						DisplayUtils.dpToPx(getContext(), 2.0F);
				
				// Values are in whole minutes, 60000 ms each. For example, 25.5 minutes into a
				// 60-minute program passes 25 and 60.
				progressIcon = DisplayUtils.createProgressDrawable(
						(int) ((new Date().getTime() - currentProgram.getStartTime().getTime()) / 60000), 
						(int) (currentProgram.getDurationMillis() / 60000), 
						iconWidthHeight, iconProgressThickness); 
								
				currentProgramTimeProgress.setLayoutParams(new LinearLayout.LayoutParams(iconWidthHeight, iconWidthHeight));
				currentProgramTimeProgress.setImageDrawable(progressIcon);
				currentProgramTimeProgress.setVisibility(View.VISIBLE);
			}
			
			// Set the next program name, if available
			if (currentProgram != null && nextProgram != null) {	
					
				// Set the next program name
				if (!nextProgram.getTitle().isEmpty()) {
					nextProgramName.setText(nextProgram.getTitle());
				} else {
					nextProgramName.setText(R.string.no_information_available);
				}

				// Next program starts within 10 minutes
				Date today = new Date();
				// 600000 ms is 10 minutes. A later start leaves the next-time label empty.
				if (nextProgram.getStartTime().getTime() < 
						(today.getTime() + 600000L)) {
					nextProgramTime.setText(R.string.starting_soon);
				}		
			}
			
			return convertView;
		}
	}

}
