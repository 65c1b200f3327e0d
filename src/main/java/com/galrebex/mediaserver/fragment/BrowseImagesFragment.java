/*
 * Shows the photos on the camera as a grid of square thumbnails, and starts playback of the photo
 * the user taps. onCreate takes the camera service from the activity's binder and builds the
 * adapter, and onCreateView inflates and sizes the grid. onViewCreated empties the adapter, starts
 * a browse request and attaches the adapter. Each browse result reaches browseListener.onItems,
 * which appends every image to playableItems and to the adapter together, so index i in one
 * matches grid position i in the other. The click handler relies on that match, and reload empties
 * both lists before browsing again.
 */
package com.galrebex.mediaserver.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.WifiCamera;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.cling.ActionCallbacks;
import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;
import com.galrebex.mediaserver.cling.ValseModel;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.DisplayUtils;
import com.galrebex.mediaserver.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;

public class BrowseImagesFragment extends BaseFragment
{
    // DEBUGGING
    private final String logTag = "FragWifiCameraBrowseImages";

    // UI
    private View rootView = null;
    private GridView gridView = null;
    private ImageAdapter adapter = null;

    private ValseModel cameraService = null;
    private ClingUpnpServiceImpl.LocalBinder upnpBinder = null;

    /**
     * The playback list built from the browse results, kept in step with the adapter. It is null
     * until loadImages first runs, and loadImages replaces it with a new empty list on every call.
     */
    private ArrayList<DorvirenItem.PlayableItem> playableItems = null;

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

        // Runs once per batch of browse results and skips every entry that is not an ImageItem.
        // Each image is expected to carry at least one resource, and the value of the first one
        // becomes its playable item. The playable item and the adapter entry are added in the same
        // step, which keeps position i in the grid pointing at playableItems.get(i).
        @Override
        public void onItems(List<Item> items)
        {
            for (Item entry : items)
            {
                if (entry instanceof ImageItem)
                {
                    DorvirenItem.PlayableItem playableItem =
                        DorvirenItem.PlayableItem.currentImage(entry.getResources().get(0).getValue());
                    playableItems.add(playableItem);
                    adapter.addItem(entry);
                }
            }
        }
    };

    /**
     * The list is replaced before the request is sent, so that results from this browse are
     * appended to an empty list. An exception thrown while starting the browse is not rethrown;
     * its message goes to the activity's showErrorAndFinish.
     */
    private void loadImages()
    {
        playableItems = new ArrayList<DorvirenItem.PlayableItem>();

        try
        {
            cameraService.browsePhotos(browseListener);
        }
        catch (Exception ex)
        {
            getBaseActivity().showErrorAndFinish(ex.getMessage());
        }
    }

    public BrowseImagesFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_playlist_image, container, false);
        ((WifiCamera)getActivity()).setLocked(true);

        /* Setup the grid view for the image browser */
        gridView = (GridView) rootView.findViewById(android.R.id.list);
        // The loading layout stands in for the grid for as long as the adapter holds no items, so
        // it stays visible until the first image arrives.
        gridView.setEmptyView(rootView.findViewById(R.id.layoutLoading));

        // On large screens the grid uses 10 columns with 15 dp gaps, converted to pixels for the
        // current display. Other screens keep the column count and spacing set in the layout.
        if (getBaseActivity().isLargeScreen())
        {
            gridView.setNumColumns(10);
            gridView.setVerticalSpacing(DisplayUtils.dpToPx(getBaseActivity(), 15));
            gridView.setHorizontalSpacing(DisplayUtils.dpToPx(getBaseActivity(), 15));
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the tag is in place while the superclass code runs.
        setLogTag(logTag);
        super.onCreate(savedInstanceState);

        // The hosting activity must be a WifiCamera whose upnpBinder is already set, because the
        // cast and the getValseModel call both happen here, before any view exists.
        upnpBinder = ((WifiCamera) getBaseActivity()).upnpBinder;
        cameraService = upnpBinder.getValseModel();

        // The adapter is created once for each fragment instance, while the grid itself is rebuilt
        // on each onCreateView. This is why onViewCreated has to clear the adapter before loading
        // again.
        adapter = new ImageAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Cleared before loading so that running this again does not add each photo twice. This
        // needs gridView from onCreateView and adapter from onCreate to exist already.
        adapter.clear();
        loadImages();

        /* Set the adapter to the grid view; it fills as the media items arrive. */
        gridView.setAdapter(adapter);

        /* When the image selected add it to playlist to Dorviren. */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Grid positions are 0-based, but the index handed to playPlaylist is position + 1.
            // For example, tapping the third thumbnail (position 2) passes the whole playableItems
            // list together with 3.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {


                ((WifiCamera) getBaseActivity()).playPlaylist(playableItems, position + 1);

                AnalyticsApplication.getInstance().sendEvent("wifiCamera.images.openedImage", "userAction");
            }
        });
    }

    /**
     * Can only be called after onCreate has run, because it uses the adapter. Clearing the old
     * list first matters to anyone still holding a reference to it, since loadImages then swaps in
     * a new list anyway.
     */
    public void reload()
    {
        if (playableItems != null)
        {
            playableItems.clear();
        }

        adapter.clear();
        loadImages();
    }

    /**
     * Adapter for Images (static), displayed in GridView.
     */
    private final class ImageAdapter extends BaseAdapter
    {

        /**
         * Browse entries in arrival order. Each position here matches the same index in
         * playableItems.
         */
        private final List<Item> items = new ArrayList<Item>();

        private DisplayImageOptions displayOptions = null;
        private ImageLoader imageLoader = null;

        /**
         * Uses the application's shared image loader. One flat drawable in the selected-row color
         * is shown while a thumbnail loads, when it fails and when its URI is empty. Memory
         * caching follows the application setting, and images are scaled exactly to the view.
         */
        public ImageAdapter()
        {
            super();

            imageLoader = getBaseActivity().getNibApplication().getImageLoader();

            // Create image loading and caching options
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.list_item_selected));

            displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(getBaseActivity().getNibApplication().isMemoryCacheEnabled())
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .showImageForEmptyUri(colorDrawable)
                .showImageOnFail(colorDrawable)
                .showImageOnLoading(colorDrawable)
                .build();
        }

        /**
         * Reuses the recycled view when one is given; this adapter hands out only SquareImageView
         * instances, so the cast holds. A new view is set to center-crop only when it is created,
         * and recycled views keep that setting. The thumbnail URL is the string value of the
         * item's first property, while playback uses its first resource.
         */
        private View loadImage(ImageItem item, View view)
        {
            SquareImageView imageview = (SquareImageView) view;

            if (view == null)
            {
                imageview = new SquareImageView(getBaseActivity());
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            String url = item.getProperties().get(0).getValue().toString();
            imageLoader.displayImage(url, imageview, displayOptions);

            return imageview;
        }

        /**
         * Notifies the grid after each single item, so thumbnails appear one by one as a browse
         * batch is processed.
         */
        private void addItem(Item item)
        {
            items.add(item);

            notifyDataSetChanged();
        }

        public Item getItemAt(int position)
        {
            return items.get(position);
        }

        public void clear()
        {
            items.clear();

            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is just the position, so ids change after clear and reload.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            Item item = getItemAt(position);

            // An entry that is not an image gets an empty square view with no thumbnail loaded.
            if (item instanceof ImageItem)
            {
                return loadImage((ImageItem) item, view);
            }
            else
            {
                return new SquareImageView(getBaseActivity());
            }
        }
    }

}
