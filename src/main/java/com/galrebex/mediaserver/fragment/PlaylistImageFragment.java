/*
 * Shows the image files of the current folder as a grid of square thumbnails and hands a tapped
 * image to the host activity for display. The host is cast to UsbContent in onCreate, and
 * onCreateView already reads its screen size, so the lifecycle order onCreate then onCreateView
 * matters. Once the view exists, onViewCreated attaches an ImageAdapter and opens a playlist of
 * the folder filtered to "image". The playlist's listener feeds each loaded item into the adapter
 * and hides the loading view when loading ends. A tap passes that same playlist and the cell's
 * item id to playTrack.
 */
package com.galrebex.mediaserver.fragment;

import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorviren.sdk.IDorvirenPlaylist;
import com.galrebex.mediaserver.BaseActivity;
import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.UsbContent;
import com.galrebex.mediaserver.dorviren.DorvirenHandler;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.DisplayUtils;
import com.galrebex.mediaserver.utils.Logger;
import com.galrebex.mediaserver.widget.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PlaylistImageFragment
    extends BaseFragment
{
    private final String TAG = "FragPlaylistImage";
    private UsbContent usbContent = null;
    private GridView gridView = null;

    public PlaylistImageFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_playlist_image, container, false);
        gridView = (GridView) view.findViewById(android.R.id.list);
        // The loading layout is the grid's empty view, so it shows until the first image arrives.
        // If the folder has no images the grid never fills, and onLoadFinished hiding it is what
        // removes the loading indicator.
        gridView.setEmptyView(view.findViewById(R.id.layoutLoading));

        // On large screens the grid uses ten columns with 15dp gaps, converted to pixels for this
        // display. Otherwise the layout's own column settings apply.
        if( usbContent.isLargeScreen() ) {
            gridView.setNumColumns(10);
            gridView.setVerticalSpacing(DisplayUtils.dpToPx(getBaseActivity(),15.0f));
            gridView.setHorizontalSpacing(DisplayUtils.dpToPx(getBaseActivity(), 15.0f));
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogTag(TAG);
        super.onCreate(savedInstanceState);
        usbContent = (UsbContent) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The observer registered next has an empty onChanged and reacts to nothing.
        final ImageAdapter adapter = new ImageAdapter(usbContent);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
            }
        });

        gridView.setAdapter(adapter);

        // The returned playlist is captured by the click listener below. The ids delivered to
        // onItemLoaded are the ones later passed back to playTrack.
        final IDorvirenPlaylist playlist = usbContent.getNibApplication().getDorvirenHandler().openItemPlaylistAt(
                usbContent.getFolderItem(),
                new String[]{"image"},
                new DorvirenHandler.PlaylistListener(new Handler()) {
                    @Override
                    public void onItemLoaded(long id, DorvirenItem item) {
                        // Items arrive one at a time. addItem ignores an id it already holds, so a
                        // repeated callback for the same item leaves the grid unchanged.
                        adapter.addItem(id, (DorvirenItem.PlayableItem)item);
                    }

                    @Override
                    public void onPlaylistChanged() {
                    }

                    @Override
                    public void onLoadFinished() {
                        gridView.getEmptyView().setVisibility(View.INVISIBLE);
                    }
                });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is read from the adapter's stored pair, so it is the playlist item id
                // rather than the cell's position in arrival order.
                long itemId = parent.getAdapter().getItemId(position);
                DorvirenItem.PlayableItem item = (DorvirenItem.PlayableItem)parent.getAdapter().getItem(position);

                Logger.info(TAG, String.format("Playable File selected: (%d) %s", itemId, item.getName()));
                usbContent.playTrack(playlist, itemId);

                AnalyticsApplication.getInstance().sendEvent("usb.images.openedImage", "userAction");
            }
        });
    }

    /**
     * Holds the loaded images as (id, item) pairs in arrival order and binds each one to a square
     * thumbnail cell.
     */
    private final class ImageAdapter
        extends BaseAdapter
    {
        private final BaseActivity context;
        private final List<Pair<Long, DorvirenItem.PlayableItem>> items;

        private final ImageLoader imageLoader;
        private final DisplayImageOptions displayOptions;

        private ImageAdapter(BaseActivity context) {
            this.context = context;
            this.items = new ArrayList<Pair<Long, DorvirenItem.PlayableItem>>(2);

            this.imageLoader = context.getNibApplication().getImageLoader();
            // One flat colour is shown while a thumbnail loads, when the item has no thumbnail
            // URL, and when loading fails. A recycled cell therefore shows the colour instead of
            // its previous image until the new one is ready.
            ColorDrawable placeholder = new ColorDrawable(getResources().getColor(R.color.list_item_selected));
            // Starts from the application's default image options and changes only the scaling and
            // the three placeholders. EXACTLY scales each decoded image to the target cell size.
            this.displayOptions = new DisplayImageOptions.Builder()
                    .cloneFrom(context.getNibApplication().getDefaultImageOptions())
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageForEmptyUri(placeholder)
                    .showImageOnFail(placeholder)
                    .showImageOnLoading(placeholder)
                    .build();
        }

        /**
         * Linear scan of every stored id, so adding n images costs about n²/2 comparisons in
         * total. The Long in each pair is unboxed, so ids compare by value. The grid is notified
         * only when a pair is actually added.
         */
        private void addItem(long id, DorvirenItem.PlayableItem item) {
            for(Pair<Long, DorvirenItem.PlayableItem> pair: items) {
                if( pair.first == id )
                    // item already exists
                    return;
            }

            items.add(new Pair<Long, DorvirenItem.PlayableItem>(id, item));
            this.notifyDataSetChanged();
        }

        public DorvirenItem.PlayableItem getPlayableItem(int position) {
            return items.get(position).second;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getPlayableItem(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).first;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            DorvirenItem.PlayableItem item = getPlayableItem(position);
            // A recycled cell is reused as it is, because it was created here with the crop scale
            // type already set; only a fresh cell needs that setup.
            SquareImageView imageView = (SquareImageView)view;
            if( view == null ) {
                imageView = new SquareImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // Every bind requests the thumbnail again, and the loader first shows the placeholder
            // set in the options above.
            imageLoader.displayImage(item.getUrlThumbnail(), imageView, displayOptions);
            return imageView;
        }
    }
}
