/*
 * Lists the video files of the current folder, sorted by title once loading finishes, and plays
 * the tapped one through the host activity. The host is cast to UsbContent in onCreate.
 * onViewCreated attaches a VideoAdapter and opens a "video" playlist whose listener inserts or
 * replaces rows by item id, then sorts them and hides the loading view. That playlist is kept in a
 * field, so highlightItem can tell whether a playback event belongs to this list and getPlaylist
 * can expose it. Separately, a share action in the options menu tracks whether shared playback
 * sessions exist: onResume reads the count and subscribes to changes, onPause unsubscribes, and
 * tapping the action offers the video and stream sessions in a dialog that opens the chosen one
 * full screen.
 */
package com.galrebex.mediaserver.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviren.sdk.IDorvirenPlaylist;
import com.galrebex.mediaserver.BaseActivity;
import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.PlayerFullscreen;
import com.galrebex.mediaserver.activity.UsbContent;
import com.galrebex.mediaserver.dorviren.DorvirenHandler;
import com.galrebex.mediaserver.dorviren.DorvirenHelper;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.Logger;
import com.galrebex.mediaserver.widget.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class PlaylistVideoFragment extends BaseFragment {

    private final String TAG = "FragPlaylistVideo";
    /**
     * Menu item id used when adding the share action and again when finding it in
     * onPrepareOptionsMenu and matching it in onOptionsItemSelected.
     */
    private final int SHARE_ITEM_ID = 6678;
    private UsbContent usbContent = null;
    private ListView listView = null;
    private IDorvirenPlaylist playlist = null;
    /**
     * Decides whether the share action is enabled. It is written in onResume, by the session
     * listener and in onPause, and every write except the one in onPause is followed by a menu
     * invalidation.
     */
    private boolean hasSharedSessions = false;
    private View emptyView = null;

    public PlaylistVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_playlist_audio_internal, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setEmptyView(view.findViewById(R.id.layoutLoading));
        // Single-choice mode lets highlightItem mark the row now playing; checking one row
        // unchecks the previous one.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        emptyView = view.findViewById(R.id.layoutLoading);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogTag(TAG);
        super.onCreate(savedInstanceState);
        usbContent = (UsbContent) getActivity();
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never called for
        // this fragment and the share action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(SHARE_ITEM_ID);
        // Runs after onCreateOptionsMenu and again after each invalidateOptionsMenu. With no
        // sessions the icon is drawn at alpha 0x80, half of 0xFF, and the item is disabled;
        // otherwise the icon is fully opaque and the item is enabled.
        item.getIcon().setAlpha(hasSharedSessions ? 0xFF : 0x80);
        item.setEnabled(hasSharedSessions);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The title comes from the activity's styled string, and the action is always shown in the
        // toolbar rather than the overflow menu.
        MenuItem item = menu.add(Menu.NONE, SHARE_ITEM_ID, 0, usbContent.getStyledString(R.string.shared_playback));
        item.setIcon(R.drawable.ic_action_toolbar_share0);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final VideoAdapter adapter = new VideoAdapter(usbContent);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
            }
        });

        listView.setAdapter(adapter);

        // Kept in a field because highlightItem compares against it by reference, and the click
        // listener and getPlaylist read it.
        playlist = usbContent.getNibApplication().getDorvirenHandler().openItemPlaylistAt(
                usbContent.getFolderItem(),
                new String[]{"video"},
                new DorvirenHandler.PlaylistListener(new Handler()) {
                    @Override
                    public void onItemLoaded(long id, DorvirenItem item) {
                        // updateItem replaces the row that has the same id or appends a new one,
                        // so a later callback for a known id refreshes that row in place.
                        adapter.updateItem(id, (DorvirenItem.PlayableItem) item);
                    }

                    @Override
                    public void onPlaylistChanged() {
                    }

                    @Override
                    public void onLoadFinished() {
                        // Sorting happens only here, at the end of loading. Any row updateItem
                        // adds after this is appended below the sorted ones until sortItems runs
                        // again.
                        adapter.sortItems();
                        listView.getEmptyView().setVisibility(View.INVISIBLE);
                    }
                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the adapter's stored pair, which is the playlist item id
                // playTrack expects. It does not depend on where the row ended up after sorting.
                long itemId = parent.getAdapter().getItemId(position);
                DorvirenItem.PlayableItem item = (DorvirenItem.PlayableItem) parent.getAdapter().getItem(position);

                Logger.info(TAG, String.format("Playable File selected: (%d) %s", itemId, item.getName()));
                // After playback starts, the activity is asked to refresh its player fragment.
                usbContent.playTrack(PlaylistVideoFragment.this.playlist, itemId);
                ((UsbContent) getActivity()).updatePlayerFragment();

                AnalyticsApplication.getInstance().sendEvent("usb.video.selectedItem", "userAction");
            }
        });
    }

    /**
     * Does nothing while the fragment is not attached. Only the exact playlist object opened in
     * onViewCreated counts as this list; for it, each row whose id equals itemId is checked, and
     * single-choice mode leaves just that row checked. For any other playlist the currently
     * checked row is unchecked, so no row stays highlighted while something else plays.
     */
    public void highlightItem(IDorvirenPlaylist playlist, long itemId) {
        if( isAdded() ) {
            if (this.playlist == playlist) {
                for(int i=0; i<listView.getAdapter().getCount(); i++) {
                    if( listView.getAdapter().getItemId(i) == itemId )
                        listView.setItemChecked(i, true);
                }
            } else {
                listView.setItemChecked(listView.getCheckedItemPosition(), false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if( item.getItemId() == SHARE_ITEM_ID ) {
            final List<DorvirenItem.PlayableItem> items = new ArrayList<DorvirenItem.PlayableItem>(1);

            // Only sessions whose content type is VIDEO or STREAM are offered; sessions of any
            // other type are skipped.
            for(DorvirenItem.PlayableItem pi: getBaseActivity().getNibApplication().getDorvirenHandler().getSessions()) {
                if( pi.getContentType() == DorvirenItem.PlayableItem.ContentType.VIDEO || pi.getContentType() == DorvirenItem.PlayableItem.ContentType.STREAM )
                    items.add(pi);
            }

            // hasSharedSessions counts sessions of every type, but this list keeps only some of
            // them. For example, if only sessions of another type exist, the action is enabled yet
            // the filtered list is empty, and this message is what the user sees.
            if( !items.isEmpty() ) {
                getBaseActivity()
                    .createAlertDialogBuilder()
                    .setCancelable(true)
                    .setAdapter(new ArrayAdapter<DorvirenItem.PlayableItem>(getBaseActivity(), android.R.layout.simple_list_item_1, items) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // super.getView inflates simple_list_item_1, whose root is a TextView,
                            // and fills it with toString(). The text is then replaced with the
                            // server name, centred, in the application typeface.
                            TextView textView = (TextView) super.getView(position, convertView, parent);
                            textView.setText(getItem(position).getServerName());
                            textView.setTypeface(getBaseActivity().getNibApplication().getTypeface());
                            textView.setGravity(Gravity.CENTER);

                            return textView;
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog's list adapter is the ArrayAdapter above, so the item at
                            // which is the chosen session. The dialog is cast to the support
                            // AlertDialog to reach that list.
                            DorvirenItem.PlayableItem pi = (DorvirenItem.PlayableItem) ((android.support.v7.app.AlertDialog)dialog).getListView().getAdapter().getItem(which);
                            // The chosen session goes to the activity for playback and also, as an
                            // extra, to PlayerFullscreen, which is started on top.
                            usbContent.playItem(pi);

                            Intent playerActivity = new Intent(getBaseActivity(), PlayerFullscreen.class);
                            playerActivity.putExtra("prclPlayableItem_PlayerFullscreen", pi);
                            startActivity(playerActivity);
                        }
                    })
                    .show();

                AnalyticsApplication.getInstance().sendEvent("usb.openedSharedPlaybackListings", "userAction");
            } else {
                usbContent.showMessage(R.string.no_shared_playback_session);
            }
        } else {
            // Any other menu item falls through to the base class.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public IDorvirenPlaylist getPlaylist() {
        return this.playlist;
    }

    @Override
    public void onResume() {
        super.onResume();
        final DorvirenHandler dorvirenHandler = usbContent.getNibApplication().getDorvirenHandler();

        // Sessions may have changed while the fragment was paused, so the flag is recomputed here
        // and the menu invalidated. onPrepareOptionsMenu then sees the new value before the
        // listener takes over.
        hasSharedSessions = dorvirenHandler.getSessions().size() > 0;
        usbContent.invalidateOptionsMenu();

        // A fresh listener is installed on each resume and onPause replaces it with null, so
        // session updates reach this fragment only while it is resumed.
        dorvirenHandler.setSharedListener(new DorvirenHandler.SharedSessionListener(new Handler()) {
            @Override
            public void onSessionsChanged(List<DorvirenItem.PlayableItem> sessions) {
                // Any non-empty session list enables the action, whatever the content types in it.
                hasSharedSessions = sessions.size() > 0;
                usbContent.invalidateOptionsMenu();
            }

            @Override
            public void onSessionsCleared() {
                hasSharedSessions = false;
                usbContent.invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset without invalidating the menu; onResume recomputes the flag on return.
        hasSharedSessions = false;
        usbContent.getNibApplication().getDorvirenHandler().setSharedListener(null);
    }

    /**
     * Caches a row's thumbnail view, stored as the row's tag, so a recycled row does not look it
     * up again.
     */
    static class ViewHolder {
        SquareImageView thumbnail;
    }

    /**
     * Keeps the loaded videos as (id, item) pairs. Ids stay unique because updateItem replaces a
     * known id instead of appending it.
     */
    private final class VideoAdapter extends BaseAdapter {
        private final BaseActivity context;
        private final List<Pair<Long, DorvirenItem.PlayableItem>> items;

        private final ImageLoader imageLoader;
        private final DisplayImageOptions displayOptions;

        private VideoAdapter(BaseActivity context) {
            this.context = context;
            this.items = new ArrayList<Pair<Long, DorvirenItem.PlayableItem>>(2);

            this.imageLoader = context.getNibApplication().getImageLoader();
            // Only the scaling differs from the application defaults; getView clears the thumbnail
            // itself before each new load.
            this.displayOptions = new DisplayImageOptions.Builder()
                    .cloneFrom(context.getNibApplication().getDefaultImageOptions())
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }

        private void updateItem(long id, DorvirenItem.PlayableItem item) {
            // Linear search by id, with the Long unboxed so ids compare by value. A match is
            // replaced in place, keeping the row's position; only an unseen id is appended.
            for (ListIterator<Pair<Long, DorvirenItem.PlayableItem>> iter = items.listIterator(); iter.hasNext(); ) {
                if (iter.next().first == id) {
                    iter.set(new Pair<Long, DorvirenItem.PlayableItem>(id, item));
                    this.notifyDataSetChanged();
                    return;
                }
            }

            // item did not exist yet
            items.add(new Pair<Long, DorvirenItem.PlayableItem>(id, item));
            this.notifyDataSetChanged();
        }

        public DorvirenItem.PlayableItem getPlayableItem(int position) {
            return items.get(position).second;
        }

        public void sortItems() {
            // Rows are ordered by getTitle, while getView displays getName. compareToIgnoreCase
            // ignores letter case: plain compareTo puts "Zoo" before "apple" because 'Z' is 90 and
            // 'a' is 97, whereas here "apple" comes first.
            Collections.sort(items, new Comparator() {
                public int compare(Object a, Object b) {
                    return compareTitles((Pair<Long, DorvirenItem.PlayableItem>) a, (Pair<Long, DorvirenItem.PlayableItem>) b);
                }

                public int compareTitles(Pair<Long, DorvirenItem.PlayableItem> a, Pair<Long, DorvirenItem.PlayableItem> b) {
                    return a.second.getTitle().compareToIgnoreCase(b.second.getTitle());
                }
            });
            this.notifyDataSetChanged();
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
            ViewHolder holder;

            // The recycled view is cast to RelativeLayout. A null view means a new row is
            // inflated, given the movie icon in its empty image and given its holder; otherwise
            // the holder is read back from the tag.
            RelativeLayout relativeLayout = (RelativeLayout) view;

            if( relativeLayout == null ) {
                LayoutInflater inflater = context.getLayoutInflater();
                relativeLayout = (RelativeLayout)inflater.inflate(R.layout.layout_list_item_audio_video, parent, false);
                ((ImageView)relativeLayout.findViewById(android.R.id.empty)).setImageResource(R.drawable.ic_nav_movies0);

                holder = new ViewHolder();
                holder.thumbnail = (SquareImageView)relativeLayout.findViewById(android.R.id.icon);
                relativeLayout.setTag(holder);
            } else {
                holder = (ViewHolder)relativeLayout.getTag();
            }

            TextView title = (TextView)relativeLayout.findViewById(android.R.id.text1);
            TextView duration = (TextView)relativeLayout.findViewById(android.R.id.text2);
            ImageView shared = (ImageView)relativeLayout.findViewById(android.R.id.icon1);

            // The thumbnail's tag records the URL last requested for it, so a recycled row bound
            // to the same URL keeps its image without reloading. For a different URL the view is
            // first cleared to transparent, so the previous video's picture does not show while
            // the new one loads, and then the tag is updated.
            if (holder.thumbnail.getTag() == null ||
                    !holder.thumbnail.getTag().toString().equals(item.getUrlThumbnail())) {
                holder.thumbnail.setImageResource(android.R.color.transparent);
                imageLoader.displayImage(item.getUrlThumbnail(), holder.thumbnail, displayOptions);
                holder.thumbnail.setTag(item.getUrlThumbnail());
            }

            title.setText(item.getName());
            // The raw duration from the item is formatted for display by DorvirenHelper.
            duration.setText(DorvirenHelper.formatDuration(item.getDuration()));
            // The shared indicator is hidden on every row of this list.
            shared.setVisibility(View.GONE);

            return relativeLayout;
        }
    }
}
