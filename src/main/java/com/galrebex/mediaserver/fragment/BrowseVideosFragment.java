/*
 * Lists the videos on the camera by title in a single-choice list, and starts playback of the one
 * the user taps. onCreate gets the camera service, the playback controller and the adapter, and
 * onViewCreated clears the adapter, starts a browse and attaches the list listeners.
 * browseListener.onItems builds a fresh playableItems list on each call. It adds each video to
 * that list and to the adapter, tagging the adapter entry with the video's index in the list as
 * its id. Clicks pass position + 1, and setCheckedPosition expects the same 1-based number.
 * onResume clears the checked row when the playback handler reports a negative track id.
 */
package com.galrebex.mediaserver.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.WifiCamera;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.cling.ActionCallbacks;
import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;
import com.galrebex.mediaserver.cling.ValseModel;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

public class BrowseVideosFragment extends BaseFragment
{
    private View rootView = null;

    // DEBUGGING
    private final String logTag = "FragWifiCameraBrowseVideos";

    private ListView listView = null;
    private VideoAdapter adapter = null;
    /**
     * Package-private, and also exposed through getPlayableItems. It is null until the first
     * browse results arrive, and each onItems call replaces it.
     */
    ArrayList<DorvirenItem.PlayableItem> playableItems = null;

    private ValseModel cameraService = null;
    private ClingUpnpServiceImpl.LocalBinder upnpBinder = null;
    private PlaybackHandler playback = null;

    /**
     * Collects the video items returned by the camera's browse request.
     */
    private ActionCallbacks.BrowseItemsCallback browseListener = new ActionCallbacks.BrowseItemsCallback()
    {

        @Override
        public void onFailure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
        {
        }

        @Override
        public void onStatus(Browse.Status status)
        {
        }

        @Override
        public void onItems(List<Item> items)
        {
            // A new list is started on every callback, so it holds only the videos from the
            // current batch.
            playableItems = new ArrayList<DorvirenItem.PlayableItem>();
            for (Item entry : items)
            {
                if (entry instanceof VideoItem)
                {
                    // The index is read before the add, so the first video gets id 0, the second
                    // id 1, and so on. The same number becomes the adapter row's id.
                    long id = playableItems.size();

                    if (entry instanceof VideoItem)
                    {
                        DorvirenItem.PlayableItem playableItem =
                            DorvirenItem.PlayableItem.currentVideo(entry.getResources().get(0).getValue());
                        playableItems.add(playableItem);
                    }

                    // The cast holds because the enclosing check only lets VideoItem entries
                    // through.
                    adapter.addEntry(id, (VideoItem) entry);
                }
            }
        }
    };

    /**
     * Unlike the image browser, this does not reset playableItems; onItems replaces it when
     * results arrive. A failure to start the browse passes the exception's message to
     * showErrorAndFinish.
     */
    private void loadVideos()
    {
        try
        {
            cameraService.browseVideos(browseListener);
        }
        catch (Exception ex)
        {
            getBaseActivity().showErrorAndFinish(ex.getMessage());
        }
    }

    public BrowseVideosFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_playlist_audio_internal, container, false);
        ((WifiCamera) getActivity()).setLocked(true);

        listView = (ListView) rootView.findViewById(android.R.id.list);
        // The loading layout shows for as long as the adapter is empty, and single-choice mode
        // allows at most one checked row.
        listView.setEmptyView(rootView.findViewById(R.id.layoutLoading));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return rootView;
    }

    /**
     * Takes a 1-based track number. If id is positive, the current check is cleared and row id - 1
     * is checked; for example, id 3 checks the third row (position 2). Zero or a negative id only
     * clears the current check. This method needs listView, so it only works after onCreateView.
     */
    public void setCheckedPosition(long id)
    {
        if (id > 0)
        {
            listView.setItemChecked(listView.getCheckedItemPosition(), false);
            listView.setItemChecked((int) id - 1, true);
        }
        else
        {
            listView.setItemChecked(listView.getCheckedItemPosition(), false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setLogTag(logTag);
        super.onCreate(savedInstanceState);

        upnpBinder = ((WifiCamera) getBaseActivity()).upnpBinder;
        cameraService = upnpBinder.getValseModel();
        // Read in onResume() to decide which row is checked.
        playback = getBaseActivity().getNibApplication().getDorvirenHandler().getController();
        adapter = new VideoAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Cleared before loading so that a recreated view does not list each video twice.
        adapter.clear();
        loadVideos();

        /* Set the adapter to the list view; it fills as the media items arrive. */
        listView.setAdapter(adapter);

        /* When the video selected add it to playlist to Dorviren. */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Positions are 0-based, and playPlaylist receives position + 1. This matches the
            // 1-based number that setCheckedPosition expects.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                ((WifiCamera) getActivity()).playPlaylist(playableItems, position + 1);

                AnalyticsApplication.getInstance().sendEvent("wifiCamera.video.selectedItem", "userAction");
            }
        });
    }

    /**
     * Needs the adapter from onCreate. The list is emptied in place, so any holder of the list
     * returned by getPlayableItems sees it empty until new results arrive in a new list.
     */
    public void reload()
    {
        if (playableItems != null)
        {
            playableItems.clear();
        }

        adapter.clear();
        loadVideos();
    }

    /**
     * Returns the live list rather than a copy. It can be null before the first results arrive.
     */
    public ArrayList<DorvirenItem.PlayableItem> getPlayableItems()
    {
        return playableItems;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A negative track id takes setCheckedPosition down its non-positive branch, which clears
        // the checked row, and the activity is then asked to show its null player. A track id of
        // zero or more leaves the checked row as it is.
        if (playback.getTrackId() < 0)
        {
            setCheckedPosition(playback.getTrackId());
            ((WifiCamera) getActivity()).showNullPlayer();
        }
    }

    /**
     * Adapter for Videos (static), displayed in ListView.
     */
    private final class VideoAdapter extends BaseAdapter
    {

        /**
         * Each pair holds the id given by onItems and the video. getItemId returns the first value
         * and getItem returns the second.
         */
        private final List<Pair<Long, VideoItem>> entries = new ArrayList<Pair<Long, VideoItem>>();

        private DisplayImageOptions displayOptions = null;
        private ImageLoader imageLoader = null;

        public VideoAdapter()
        {
            this.imageLoader = getBaseActivity().getNibApplication().getImageLoader();
            this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(getBaseActivity().getNibApplication().isMemoryCacheEnabled())
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .build();

        }

        /**
         * Inflates a new row only when there is no recycled one, and sets the row's empty-state
         * icon at that point. The icon drawable is cleared on every call so that a recycled row
         * does not keep showing an earlier image. The title comes from the item, and the subtitle
         * and secondary icon are hidden.
         */
        private View createRow(VideoItem item, View row, ViewGroup parent)
        {
            RelativeLayout wrapper = (RelativeLayout) row;
            if (row == null)
            {
                wrapper = (RelativeLayout) getBaseActivity().getLayoutInflater().inflate(
                    R.layout.layout_list_item_audio_video, parent, false);

                ImageView empty = (ImageView) wrapper.findViewById(android.R.id.empty);
                empty.setImageResource(R.drawable.ic_nav_movies0);
            }

            SquareImageView imageview = (SquareImageView) wrapper.findViewById(android.R.id.icon);
            TextView textView = (TextView) wrapper.findViewById(android.R.id.text1);
            TextView textViewSub = (TextView) wrapper.findViewById(android.R.id.text2);

            ImageView subIcon = (ImageView) wrapper.findViewById(android.R.id.icon1);

            imageview.setImageDrawable(null);

            textView.setText(item.getTitle());
            textViewSub.setVisibility(View.GONE);
            subIcon.setVisibility(View.GONE);

            return wrapper;
        }

        /**
         * Notifies the list after each entry, so rows appear one at a time as a batch is
         * processed.
         */
        private void addEntry(long id, VideoItem item)
        {
            this.entries.add(new Pair<Long, VideoItem>(id, item));

            notifyDataSetChanged();
        }

        public Item getItemAt(int position)
        {
            return entries.get(position).second;
        }

        public void clear()
        {
            entries.clear();

            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return entries.size();
        }

        @Override
        public Object getItem(int position)
        {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Returns the stored id, which is the video's index in playableItems when it was
            // added, rather than the row position.
            return entries.get(position).first;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {

            Item item = getItemAt(position);
            // An entry that is not a video gets a bare square view instead of a row.
            if (item instanceof VideoItem)
            {
                return createRow((VideoItem) item, view, parent);
            }
            else
            {
                return new SquareImageView(getBaseActivity());
            }

        }
    }
}
