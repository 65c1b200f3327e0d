/*
 * Shows a two-page TV guide built from the channel list of the model reached through the bound
 * service: one page lists each channel's current program, the other its next one. Each page is a
 * fragment holding a ChannelListAdapter that starts from the model's list and is then kept current
 * by bus events. A single-channel update goes to both pages. A whole-list change makes both pages
 * merge the model's list and drop channels it no longer holds. A once-a-minute time tick redraws
 * both lists so titles, times and progress rings follow the clock, and tapping a row on the
 * current-program page returns that channel to the caller as the activity result.
 */
package com.galrebex.mediaserver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.mediaserver.BaseActivity;
import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;
import com.galrebex.mediaserver.models.ChannelList;
import com.galrebex.mediaserver.models.NewChannel;
import com.galrebex.mediaserver.models.NewChannelProgram;
import com.galrebex.mediaserver.utils.DisplayUtils;
import com.galrebex.mediaserver.utils.Logger;
import com.galrebex.mediaserver.widget.SlidingTabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhoneTvGuide extends BaseActivity {

	private final String tag = "PhoneTvGuide";
	private ViewPager pager = null;
	/**
	 * Page references read by the bus handlers and the tick receiver; both stay null until the
	 * pager has instantiated its pages, which the bus handlers check before using them.
	 */
	private NowEpgFragment nowFragment = null;
	private NextEpgFragment nextFragment = null;
	/**
	 * Set in onServiceBound; getItem, onResume, onPause, onEPGUpdates and pages restored by the
	 * system all read the model through it.
	 */
	private ClingUpnpServiceImpl.LocalBinder serviceBinder = null;

	// ------------------------------------------------------------------------
	// Events from the service binding
	// ------------------------------------------------------------------------
	@Override
	protected void onServiceBound(ClingUpnpServiceImpl.LocalBinder binder) {
		serviceBinder = binder;
	}

	// ------------------------------------------------------------------------
	// Channel events
	// ------------------------------------------------------------------------
	
	@Subscribe
	public void onChannelEvent(final NewChannel.ChannelUpdatedEvent event) {
		// Bus events may arrive off the UI thread, and adapters may only change on it. The
		// fragment fields are assigned in instantiateItem, so events before the pager has built
		// both pages are skipped: the pages take the whole list when they are built.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (nowFragment == null || nextFragment == null) return;
				nowFragment.updateChannel(event.getChannel());
				nextFragment.updateChannel(event.getChannel());
			}
		});
	}

	// ------------------------------------------------------------------------
	// Main-Activities overridden methods
	// ------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTag(tag);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
		setContentView(R.layout.activity_phone_tv_guide);

		pager = (ViewPager) findViewById(R.id.pager);
		SlidingTabLayout tabs = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
		// Two fixed pages: position 0 shows current programs and every other position shows the
		// next ones.
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				Fragment fragment;
				switch (position) {
				case 0:
					// getItem needs serviceBinder to be bound already. instantiateItem sets the
					// fields, to these pages or to the ones restored after a rotation.
					nowFragment = NowEpgFragment.newInstance(serviceBinder.getRtvModel().getChannelList());
					fragment = nowFragment;
					break;
				default:
					nextFragment = NextEpgFragment.newInstance(serviceBinder.getRtvModel().getChannelList());
					fragment = nextFragment;
					break;
				}
				return fragment;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// FragmentPagerAdapter returns the fragment the fragment manager already holds
				// when one exists, and calls getItem only otherwise, so assigning here also
				// catches pages rebuilt by the system, whose epgData is null.
				Object page = super.instantiateItem(container, position);
				if (position == 0) nowFragment = (NowEpgFragment) page;
				else nextFragment = (NextEpgFragment) page;
				return page;
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Fallback title for positions other than 0 and 1, which a count of 2 never
				// produces.
				String title = "???";
				switch (position) {
				case 0:
					// Tab characters pad both sides of the label, widening each tab.
					title = String.format("\t\t%s\t\t", getString(R.string.now));
					break;
				case 1:
					title = String.format("\t\t%s\t\t", getString(R.string.upcoming));
					break;
				}
				return title;
			}

		};

		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		
		// Any exit other than a row tap on the current-program page yields RESULT_CANCELED, since
		// only that tap replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
	}

	// ------------------------------------------------------------------------
	// WiFi related listener
	// ------------------------------------------------------------------------
	@Subscribe
	public void onWifiLost(BaseActivity.WifiLostEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showErrorDialog(getString(R.string.disconnected), getString(R.string.connection_lost), false);

				Intent intent = new Intent(PhoneTvGuide.this, MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity to the front and closes the activities
				// above it, this guide included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PhoneTvGuide.this.startActivity(intent);
			}
		});
	}

	@Subscribe
	public void onEPGUpdates(final ChannelList.ChannelListChangedEvent event) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (nowFragment == null || nextFragment == null) return;
				// Both pages merge the model's current list rather than anything carried by the
				// event, adding or redrawing its channels and dropping those it no longer holds.
				nowFragment.updateChannels(serviceBinder.getRtvModel().getChannelList().getChannels());
				nextFragment.updateChannels(serviceBinder.getRtvModel().getChannelList().getChannels());
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes onResume step by step, so bus events, model updates and time ticks reach the
		// guide only while it is in the foreground.
		EventBus.getDefault().unregister(this);
		serviceBinder.getRtvModel().stopUpdates();
		unregisterReceiver(timeTickReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		serviceBinder.getRtvModel().startUpdates();
        // The system sends ACTION_TIME_TICK every minute, and it is only delivered to receivers
        // registered in code, as here.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, intentFilter);
	}
	
	/**
	 * Backs one page: a list of channels that looks up, for each row at the moment it is drawn,
	 * the program running now or the one after it, depending on showNext.
	 */
	private static class ChannelListAdapter extends BaseAdapter {
		private final List<NewChannel> channels;
		private final Context context;
		private final boolean showNext;
		/**
		 * 24-hour hour:minute pattern, used for both ends of a program's time range.
		 */
		private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		
		private ChannelListAdapter(Context context, boolean showNext) {
			this.context = context;
			this.channels = new ArrayList<NewChannel>(2);
			this.showNext = showNext;
		}
		
		/**
		 * Merges one channel. An id that is already listed keeps its current entry and only
		 * triggers a redraw. A new id goes in before the first entry whose numeric id is larger,
		 * or at the end.
		 */
		private void updateChannel(NewChannel channel) {
			for (int i = 0; i < this.channels.size(); i++) {
				if (this.channels.get(i).getChannelId().equals(channel.getChannelId())) {
					this.notifyDataSetChanged();
					return;
				}
				else if (Integer.parseInt(channel.getChannelId()) < Integer.parseInt(channels.get(i).getChannelId())) {
					this.channels.add(i, channel);
					this.notifyDataSetChanged();
					return;
				}
			}
			this.channels.add(channel);
			this.notifyDataSetChanged();
		}
		
		/**
		 * Appends as given, with neither the id check nor the ordering of updateChannel; in this
		 * file it is only called once per view, on a freshly created empty adapter.
		 */
		private void addChannels(Collection<? extends NewChannel> channels) {
			this.channels.addAll(channels);
			this.notifyDataSetChanged();
		}
		
		/**
		 * Drops entries not found in the given list, judged by its contains and therefore by
		 * NewChannel equality; it does not notify, so callers refresh afterwards.
		 */
		private void removeMissingChannels(List<NewChannel> channels)
		{
			for (Iterator<NewChannel> it = this.channels.iterator(); it.hasNext(); )
			{
				if (!channels.contains(it.next())) {
					it.remove();
				}
			}
		}
		
		public NewChannel getChannel(int position) {
			return this.channels.get(position);
		}
		
		@Override
		public int getCount() {
			return this.channels.size();
		}

		@Override
		public Object getItem(int position) {
			return getChannel(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the hash of the channel id string rather than the position, so it
			// stays with a channel when rows move.
			return this.channels.get(position).getChannelId().hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewChannel channel = getChannel(position);
			
			// Reuses a recycled row when the list offers one and inflates only otherwise; all four
			// views are set on every call, so nothing from the previous channel survives.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_list_item_tv_guide, parent, false);
			}
			
			TextView channelTextView = (TextView) convertView.findViewById(R.id.lblChannel);
			TextView programTextView = (TextView) convertView.findViewById(R.id.lblPlayingTitle);
			TextView timeTextView = (TextView) convertView.findViewById(R.id.lblPlayingTime);
			ImageView progressImageView = (ImageView) convertView.findViewById(R.id.imgPlayingNowTimeLapsed);
			
			// Defaults kept when no program can be found: a fixed message, no time and no progress
			// ring.
			String programTitle = context.getString(R.string.no_information_available);
			String programTime = "";
			Drawable progressBar = null;
			
		    try {
		    	NewChannelProgram program;
		    	if (showNext) {
		            // The next program is the entry after the current one. If indexOf finds no
		            // current entry it returns -1, so index 0, the first program, is used. An
		            // index past the end throws, the outer catch takes it, and the defaults
		            // remain.
		            program = channel.getPrograms().get(channel.getPrograms().indexOf(channel.getProgramAt(new Date())) + 1);
		            if (!program.getTitle().isEmpty()) {
		            	programTitle = program.getTitle();
		            }
	            	programTime = String.format("%s - %s", 
	            			timeFormat.format(program.getStartTime()),
	            			timeFormat.format(program.getEndTime()));
		    	}
		    	else {
	            	program = channel.getProgramAt(new Date());
		            if (!program.getTitle().isEmpty()) {
		            	programTitle = program.getTitle();
		            }
	            	programTime = String.format("%s - %s", 
	            			timeFormat.format(program.getStartTime()),
	            			timeFormat.format(program.getEndTime()));
		
		            try {
		            	// Progress is passed in whole minutes: a 60-minute program that started at
		            	// 20:00 and is drawn at 20:30 gives 30 elapsed of 60, on a ring 16dp wide
		            	// and 2dp thick.
		            	int imageWidth = DisplayUtils.dpToPx(context, 16.0f);
		            	int ringThickness = DisplayUtils.dpToPx(context, 2.0f);
		            	progressBar = DisplayUtils.createProgressDrawable(
		            			(int)((new Date().getTime() - program.getStartTime().getTime()) / DateUtils.MINUTE_IN_MILLIS),
		            			(int)((program.getDurationMillis()) / DateUtils.MINUTE_IN_MILLIS),
		            			imageWidth,
		            			ringThickness);
		            	// The view is sized square to the ring's width; a failure in this block
		            	// leaves progressBar null while the title and time already found are kept,
		            	// so only the ring is hidden.
		            	progressImageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
					} catch (Exception e) {
						// Do nothing
					}
		    	}
			} catch (Exception e) {
				// Do nothing
			}

	    	// A null or empty channel name shows as blank.
	    	channelTextView.setText(TextUtils.isEmpty(channel.getName()) ? "" : channel.getName());
		    programTextView.setText(programTitle);
		    timeTextView.setText(programTime);
		    progressImageView.setImageDrawable(progressBar);
		    // The ring's view is taken out of layout when there is no ring, which is always the
		    // case on the next-program page, where progressBar is never assigned.
		    progressImageView.setVisibility(progressBar != null ? View.VISIBLE : View.GONE);
		    
			return convertView;
		}
	}

	/**
	 * Current-program page. epgData is set only by newInstance, so a page recreated by the system
	 * starts with it null and falls back to the model in onViewCreated.
	 */
	public static class NowEpgFragment extends BaseFragment {
		private final String tag = "FragInternalEpgNow";

		private ChannelList epgData = null;
		private ListView listView = null;
		private ChannelListAdapter adapter = null;

		public static NowEpgFragment newInstance(ChannelList epgData) {
			NowEpgFragment fragment = new NowEpgFragment();
			fragment.epgData = epgData;
			return fragment;
		}
		
		private void refreshAdapter() {
			adapter.notifyDataSetChanged();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			listView = new ListView(container.getContext());
			return listView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			this.setLogTag(tag);
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// A fresh, empty adapter is made with each new view and is filled from epgData at the
			// end of this method.
			listView.setAdapter(adapter = new ChannelListAdapter(getBaseActivity(), false));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					BaseActivity activity = getBaseActivity();
					NewChannel channel = (NewChannel) parent.getAdapter().getItem(position);

					Intent resultIntent = new Intent();
					// The channel goes back as a parcelable extra under "prclChannel" with
					// RESULT_OK, replacing the RESULT_CANCELED set in onCreate, and the guide
					// closes.
					resultIntent.putExtra("prclChannel", channel);
					activity.setResult(Activity.RESULT_OK, resultIntent);
					activity.finish();
				}

			});

			// A page restored after a rotation takes the model's list.
			if (epgData == null) epgData = ((PhoneTvGuide) getBaseActivity()).serviceBinder.getRtvModel().getChannelList();
			adapter.addChannels(epgData.getChannels());
		}
		
		// ------------------------------------------------------------------------
		// Channel events
		// ------------------------------------------------------------------------
		
		public void updateChannel(NewChannel channel) {
			this.adapter.updateChannel(channel);
			this.refreshAdapter();
		}
		
		/**
		 * First merges every channel through updateChannel, which adds new ids, then removes
		 * entries the list no longer has, and redraws once at the end.
		 */
		public void updateChannels(List<NewChannel> channels) {
			for (NewChannel channel : channels) {
				this.adapter.updateChannel(channel);
			}
			// If the adapter's list changes while removal walks it, the exception ends the pass
			// early and is only logged; the adapter is still redrawn with whatever entries remain.
			try {
				this.adapter.removeMissingChannels(channels);				
			} catch (java.util.ConcurrentModificationException e) {
				Logger.warn(this.tag, "Concurrent modification");
			}
			
			this.refreshAdapter();
		}
		
	}

	/**
	 * Next-program page, built like NowEpgFragment but with showNext set and no row click
	 * handling, so its rows return nothing to the caller.
	 */
	public static class NextEpgFragment extends BaseFragment {
		private final String tag = "FragInternalEpgNext";

		private ChannelList epgData = null;
		private ListView listView = null;
		private ChannelListAdapter adapter = null;

		public static NextEpgFragment newInstance(ChannelList epgData) {
			NextEpgFragment fragment = new NextEpgFragment();
			fragment.epgData = epgData;
			return fragment;
		}
		
		private void refreshAdapter() {
			adapter.notifyDataSetChanged();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			listView = new ListView(container.getContext());
			return listView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			this.setLogTag(tag);
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			listView.setAdapter(adapter = new ChannelListAdapter(getBaseActivity(), true));
			if (epgData == null) epgData = ((PhoneTvGuide) getBaseActivity()).serviceBinder.getRtvModel().getChannelList();
			adapter.addChannels(epgData.getChannels());
		}
		
		// ------------------------------------------------------------------------
		// Channel events
		// ------------------------------------------------------------------------
		
		public void updateChannel(NewChannel channel) {
			this.adapter.updateChannel(channel);
			this.refreshAdapter();
		}
		
		public void updateChannels(List<NewChannel> channels) {
			Logger.debug(this.tag, "removing missing channels");
			for (NewChannel channel : channels) {
				this.adapter.updateChannel(channel);
			}
			try {
				this.adapter.removeMissingChannels(channels);				
			} catch (java.util.ConcurrentModificationException e) {
				Logger.warn(this.tag, "Concurrent modification");
			}
			
			this.refreshAdapter();
		}
	}
	
	/**
	 * Redraws both pages on each tick, so getView recomputes current titles, times and rings
	 * against the new time.
	 */
	private final BroadcastReceiver timeTickReceiver =  new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // ACTION_TIME_TICK will refresh the time data
            PhoneTvGuide.this.nowFragment.refreshAdapter();
            PhoneTvGuide.this.nextFragment.refreshAdapter();
        }
    };

}
