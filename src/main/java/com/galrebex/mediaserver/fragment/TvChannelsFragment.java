/*
 * Shows the live TV channels as a single-choice list and keeps it in step with channel updates
 * pushed in by the host activity. The host is cast to WatchTv in onCreate; a tapped channel is
 * sent to it for playback, and the guide screen is started through it. addChannel,
 * removeChannelsNotIn, setSelectedChannel and findChannel all use the adapter created in
 * onViewCreated, so they need the view to exist first. The list view's checked state is tied to
 * positions, so the methods that shift rows save the selected channel first and re-check it by
 * channel id afterwards.
 */
package com.galrebex.mediaserver.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.PhoneTvGuide;
import com.galrebex.mediaserver.activity.WatchTv;
import com.galrebex.mediaserver.models.NewChannel;
import com.galrebex.mediaserver.utils.AnalyticsApplication;

import java.util.List;

public class TvChannelsFragment
    extends BaseFragment
{
    private final String TAG = "FragTvChannels";
    /**
     * Menu item id for the guide action, used when adding the item and in the switch of
     * onOptionsItemSelected.
     */
    private final int GUIDE_ITEM_ID = 1;
    private WatchTv activity = null;
    private ListView listView = null;
    private ArrayAdapter<NewChannel> adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is built in code as a full-size vertical LinearLayout holding only the list,
        // using the activity set in onCreate.
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        linearLayout.addView(listView);

        return linearLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogTag(TAG);
        super.onCreate(savedInstanceState);
        activity = (WatchTv) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.add(Menu.NONE, GUIDE_ITEM_ID, 0, activity.getStyledString(R.string.guide));
        item.setIcon(R.drawable.ic_nav_tv_guide);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // simple_list_item_activated_1 gives each row a TextView root whose look follows the
        // checked state. Each row shows the channel name in the app typeface over the
        // sel_list_item background.
        adapter = new ArrayAdapter<NewChannel>(activity, android.R.layout.simple_list_item_activated_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View resultView = super.getView(position, convertView, parent);
                TextView textView = (TextView)resultView;

                NewChannel channel = getItem(position);
                resultView.setBackgroundResource(R.drawable.sel_list_item);
                textView.setText(channel.getName());
                textView.setTypeface(getBaseActivity().getNibApplication().getTypeface());
                return resultView;
            }
        };

        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Runs on every adapter change, including each insert and remove made by the
                // update methods. Fast scroll turns on from 50 channels upward, so 49 channels
                // give none and 50 enable it.
                listView.setFastScrollEnabled(adapter.getCount() >= 50);
            }
        });

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewChannel channel = (NewChannel)parent.getAdapter().getItem(position);
                AnalyticsApplication.getInstance().sendEvent("tv.changedChannelFromChannelList", "userAction");
                activity.playChannel(channel);
            }
        });
    }

    /**
     * Puts the given object in place of the stored one with the same id, so its fresh programs
     * are the ones shown, and inserts a new id before the first channel with a larger numeric id. Ids
     * must parse as int, or NumberFormatException is thrown. Numbers are compared rather than
     * strings: with 1, 5, 12, adding 7 goes before 12, whereas string order would put "12" before
     * "5".
     */
    public void addChannel(NewChannel channel) {
        for(int i=0; i<adapter.getCount(); i++) {
            if( adapter.getItem(i).getChannelId().equals(channel.getChannelId()) ) {
                // Removing and reinserting at the same index leaves every other row where it was,
                // so no reselection is needed here.
                adapter.remove(adapter.getItem(i));
                adapter.insert(channel, i);
                return;
            }

            // The scan stops at the first stored channel with a larger number, so the list stays
            // in ascending order only if it already was.
            if( Integer.parseInt(channel.getChannelId()) < Integer.parseInt(adapter.getItem(i).getChannelId()) ) {
                // Inserting moves every later row down one place while the list view keeps the
                // same checked position. The selected channel is therefore captured first and
                // re-checked by id after the insert.
                NewChannel selectedChannel =
                        listView.getCheckedItemCount() > 0
                        ? adapter.getItem(listView.getCheckedItemPosition())
                        : null;
                adapter.insert(channel, i);
                setSelectedChannel(selectedChannel);
                return;
            }
        }

        // Reached when the list is empty or no stored id is larger, so the channel goes at the
        // end; appending moves no checked row.
        adapter.add(channel);
    }

    /**
     * A channel is kept only if its id is in channelIds. Matching uses String equality, so "07"
     * and "7" count as different ids.
     */
    public void removeChannelsNotIn(List<String> channelIds) {
        NewChannel previouslySelectedChannel =
                listView.getCheckedItemCount() > 0
                        ? adapter.getItem(listView.getCheckedItemPosition())
                        : null;

        // iterate backwards so removals do not skip the following entry
        for(int i=adapter.getCount()-1; i>=0; i--) {
            if( !channelIds.contains(adapter.getItem(i).getChannelId()) )
                adapter.remove(adapter.getItem(i));
        }

        // Removals shift positions, so the earlier selection is restored by id if that channel
        // survived; otherwise the checked row is cleared.
        if( previouslySelectedChannel != null && findChannel(previouslySelectedChannel.getChannelId()) != null )
            setSelectedChannel(previouslySelectedChannel);
        else
            setSelectedChannel(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch( item.getItemId() ) {
            case GUIDE_ITEM_ID:
                // Started through the activity, so the result for request code 10002 is delivered
                // to the activity rather than to this fragment.
                getBaseActivity().startActivityForResult(new Intent(getBaseActivity(), PhoneTvGuide.class), 10002);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Matches by channel id rather than object identity, so a new object for the same channel
     * selects the existing row. Every row is explicitly set to checked or unchecked. With null,
     * only the currently checked row is unchecked.
     */
    public void setSelectedChannel(NewChannel channel) {
        if( channel != null ) {
            for(int i=0; i<adapter.getCount(); i++) {
                listView.setItemChecked(i, adapter.getItem(i).getChannelId().equals(channel.getChannelId()));
            }
        } else {
            listView.setItemChecked(listView.getCheckedItemPosition(), false);
        }
    }

    /**
     * Linear search by exact id; returns null when no channel matches.
     */
    public NewChannel findChannel(String channelId) {
        for(int i=0; i<adapter.getCount(); i++) {
            if( adapter.getItem(i).getChannelId().equals(channelId) )
                return adapter.getItem(i);
        }

        return null;
    }
}
