/*
 * Shows a USB audio library as three lists: all songs, albums and genres. Each list has its own
 * DorvirenItemAdapter. The adapter keeps a stack of folder levels, and DorvirenHandler fills each
 * level asynchronously through a playlist listener. On large screens the three lists are pages of
 * a ViewPager with sliding tabs. On other screens an options submenu switches between them through
 * child-fragment show and hide transactions. Choosing a file passes the current level's playlist
 * and the item id to the activity's playTrack, while checkItem and hideEmptyViews pass their calls
 * on to all three lists. onCreate must build the fragments array before onViewCreated or the menu
 * can use it.
 */
package com.galrebex.mediaserver.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviren.sdk.IDorvirenPlaylist;
import com.galrebex.mediaserver.BaseActivity;
import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.UsbContent;
import com.galrebex.mediaserver.dorviren.DorvirenHandler;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.Logger;
import com.galrebex.mediaserver.widget.SlidingTabLayout;
import com.galrebex.mediaserver.widget.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PlaylistAudioFragment extends BaseFragment {
	/**
	 * Serves as the log tag, and its hashCode is also the group id of the list-switching submenu
	 * items.
	 */
	private final String tag = "FragPlaylistAudio";
	/**
	 * Set in onCreate. The child lists read it through their owner to build adapters, load the
	 * root folder and play tracks.
	 */
	private UsbContent activity = null;
	/**
	 * pager and tabLayout are assigned only on large screens, and setTabsEnabled touches them only
	 * in that case.
	 */
	private ViewPager pager = null;
	private SlidingTabLayout tabLayout = null;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter = null;
	/**
	 * Fixed order: 0 is all songs, 1 is albums, 2 is genres. showPlaylist, checkItem,
	 * hideEmptyViews, the pager and the menu all rely on these indices and on the casts matching
	 * them.
	 */
	private BaseFragment[] fragments = null;

	/*
	 * This defines the fragment tag of playlist fragments.
	 */
	private final String playlistTag = "frag_for_phone_audio_playlist";

	/**
	 * The fragment framework needs a public no-argument constructor to recreate the fragment.
	 */
	public PlaylistAudioFragment() {}

	/**
	 * A flat list of every song. It opens the root folder filtered to "song" and has no
	 * folder-click branch, so it stays at its root level.
	 */
	public static class AllSongsFragment extends BaseFragment {
	    private final String tag = "FragInternalAllSongs";
	    private PlaylistAudioFragment owner = null;
	    private ListView listView = null;
	    private DorvirenItemAdapter adapter = null;

	    public static AllSongsFragment newInstance(final PlaylistAudioFragment owner) {
	        AllSongsFragment instance = new AllSongsFragment();
	        instance.owner = owner;
	        return instance;
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // The loading layout stays as the empty view until rows arrive or hideEmptyView hides
	        // it, and single-choice mode lets checkItem highlight one row.
	        View view = inflater.inflate(R.layout.frag_playlist_audio_internal, container, false);
	        listView = (ListView)view.findViewById(android.R.id.list);

	        listView.setEmptyView(view.findViewById(R.id.layoutLoading));
	        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        return view;
	    }

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        this.setLogTag(tag);
	        super.onCreate(savedInstanceState);
	        // a list restored with its owner, after a rotation, is not given it by newInstance
	        owner = (PlaylistAudioFragment) getParentFragment();
	    }

	    @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);

	        // Built here rather than in onCreate because it needs owner.activity, and owner is
	        // only set during onCreate.
	        adapter = new DorvirenItemAdapter(owner.activity, R.drawable.ic_nav_music0, owner);
	        // The observer has no work to do here: this list handles no folder clicks, so there is
	        // no tab state to change.
	        adapter.registerDataSetObserver(new DataSetObserver() {
	            @Override
	            public void onChanged() {}
	        });
	        listView.setAdapter(adapter);
            // Because types is non-null, the listener adds no "back" entry, so every row is a
            // loaded song.
            adapter.openFolder(owner.activity.getFolderItem(), new String[] {"song"});
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The id is the one the loader gave in onItemLoaded. playTrack receives it
					// together with the playlist of the level that loaded it.
					id = parent.getAdapter().getItemId(position);
	                // Rows in this list are expected to be playable items, as this cast requires.
	                DorvirenItem.PlayableItem selectedItem = (DorvirenItem.PlayableItem) parent.getAdapter().getItem(position);

	                Logger.info(tag, String.format("Playable File selected: (%d) %s", id, selectedItem.getName()));
	                owner.activity.playTrack(adapter.getPlaylist(), id);

					AnalyticsApplication.getInstance().sendEvent("usb.audio.selectedItem", "userAction");
	            }

	        });
	    }

	    /**
	     * Does nothing unless isAdded() returns true. Playlists are compared by reference: a row is
	     * checked only when the given playlist is the very one this list's current level opened;
	     * otherwise the current check is cleared.
	     */
	    public void checkItem(IDorvirenPlaylist playlist, long id) {
	        if(this.isAdded()) {
	            if(adapter.getPlaylist() == playlist) {
	                for(int i = 0; i < adapter.getCount(); i++) {
	                    if(adapter.getItemId(i) == id) {
	                        listView.setItemChecked(i, true);
	                    }
	                }
	            } else {
	                listView.setItemChecked(listView.getCheckedItemPosition(), false);
	            }
	        }
	    }

		/**
		 * Returns the playlist of the adapter's top level, which for this list is always its root.
		 * The owner's getPlaylist wraps this call.
		 */
		public IDorvirenPlaylist getPlaylist() {
			return adapter.getPlaylist();
		}

	    /**
	     * hideEmptyViews calls this on all three lists whenever any load finishes, so the view or
	     * its empty view may not exist yet. The caught exception covers that case.
	     */
	    public void hideEmptyView() {
	    	try {
	    		listView.getEmptyView().setVisibility(View.INVISIBLE);
	    	} catch (NullPointerException e) {}
	    }
	}

	/**
	 * Browses albums in two steps: the root lists album folders, and clicking one pushes a level
	 * that starts with a "back" row.
	 */
	public static class AlbumsFragment extends BaseFragment {
	    private final String tag = "FragInternalAlbums";
	    private PlaylistAudioFragment owner = null;
	    private ListView listView = null;
	    private DorvirenItemAdapter adapter = null;

	    public static AlbumsFragment newInstance(final PlaylistAudioFragment owner) {
	        AlbumsFragment instance = new AlbumsFragment();
	        instance.owner = owner;
	        return instance;
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.frag_playlist_audio_internal, container, false);
	        listView = (ListView)view.findViewById(android.R.id.list);

	        listView.setEmptyView(view.findViewById(R.id.layoutLoading));
	        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        return view;
	    }

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        this.setLogTag(tag);
	        super.onCreate(savedInstanceState);
	        // a list restored with its owner, after a rotation, is not given it by newInstance
	        owner = (PlaylistAudioFragment) getParentFragment();
	    }

	    @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);

	        adapter = new DorvirenItemAdapter(owner.activity, R.drawable.ic_list_album, owner);
	        // The observer is registered before openFolder runs below, so the first notification
	        // from pushing the root level already reaches it.
	        listView.setAdapter(adapter);
	        adapter.registerDataSetObserver(new DataSetObserver() {
	            @Override
	            public void onChanged() {
	                // Loader callbacks can still arrive after the fragment has been detached; they
	                // are ignored then.
	                if(!AlbumsFragment.this.isAdded()) return;
	                // Tabs are shown only at the root level. Inside an album they are hidden and
	                // pager swipes are consumed, so the user leaves through the "back" row.
	                owner.setTabsEnabled(adapter.isRoot());
	                // Every change, including each item added during loading, clears the checked
	                // row, because row positions no longer match.
	                listView.setItemChecked(listView.getCheckedItemPosition(), false);
	            }
	        });
            adapter.openFolder(owner.activity.getFolderItem(), new String[] {"album"});
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					id = parent.getAdapter().getItemId(position);
	                DorvirenItem selectedItem = (DorvirenItem) parent.getAdapter().getItem(position);
	                // An id of -1 marks the synthetic "back" entry. It is tested first because
	                // that entry's getType returns null.
	                if(id == -1) {
	                    adapter.goBack();
	                } else if(selectedItem.getType() == DorvirenItem.ItemType.FOLDER) {
	                    DorvirenItem.FolderItem selectedFolder = (DorvirenItem.FolderItem)selectedItem;

	                    Logger.info(tag, String.format("%s selected: %s", selectedItem.getType().name(), selectedItem.getName()));
	                    // types is null, so the new level gets a "back" row labelled with the
	                    // Albums string rather than the album's own name.
	                    adapter.openFolder(selectedFolder, null, getString(R.string.albums));
	                } else if(selectedItem.getType() == DorvirenItem.ItemType.FILE) {
	                    DorvirenItem.PlayableItem selectedFile = (DorvirenItem.PlayableItem)selectedItem;
	                    // This is the playlist of the current top level. It is null when
	                    // openItemPlaylistAt returned none, and the user is then told of a
	                    // connection problem.
	                    IDorvirenPlaylist playlist = adapter.getPlaylist();

	                    Logger.info(tag, String.format("Playable File selected: (%d) %s", id, selectedFile.getName()));
	                    if(playlist != null) {
	                        owner.activity.playTrack(playlist, id);
	                    } else {
	                        getBaseActivity().showMessage(getString(R.string.connection_problem));
	                    }
	                }
	            }

	        });
	    }

	    /**
	     * Follows the same rules as AllSongsFragment.checkItem: it runs only while added, checks
	     * by playlist reference, and otherwise clears the check.
	     */
	    public void checkItem(IDorvirenPlaylist playlist, long id) {
	        if(this.isAdded()) {
	            if(adapter.getPlaylist() == playlist) {
	                for(int i = 0; i < adapter.getCount(); i++) {
	                    if(adapter.getItemId(i) == id) {
	                        listView.setItemChecked(i, true);
	                    }
	                }
	            } else {
	                listView.setItemChecked(listView.getCheckedItemPosition(), false);
	            }
	        }
	    }

	    public void hideEmptyView() {
	    	try {
	    		listView.getEmptyView().setVisibility(View.INVISIBLE);
	    	} catch (NullPointerException e) {}
	    }
	}

	/**
	 * Works like AlbumsFragment, but genres can nest, so titleStack tracks the names of the opened
	 * levels to label each level's "back" row.
	 */
	public static class GenresFragment extends BaseFragment {
	    private final String tag = "FragInternalGenres";
	    private PlaylistAudioFragment owner = null;
	    private ListView listView = null;
	    private DorvirenItemAdapter adapter = null;
		/**
		 * The bottom entry is the Genres string, and each opened folder pushes its name. For
		 * example, opening "Rock" shows a back row labelled Genres and pushes "Rock"; opening a
		 * folder inside it shows a back row labelled "Rock".
		 */
		private final Stack<String> titleStack = new Stack<String>();

	    public static GenresFragment newInstance(final PlaylistAudioFragment owner) {
	        GenresFragment instance = new GenresFragment();
	        instance.owner = owner;
	        return instance;
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.frag_playlist_audio_internal, container, false);
	        listView = (ListView)view.findViewById(android.R.id.list);

	        listView.setEmptyView(view.findViewById(R.id.layoutLoading));
	        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        return view;
	    }

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        this.setLogTag(tag);
	        super.onCreate(savedInstanceState);
	        // a list restored with its owner, after a rotation, is not given it by newInstance
	        owner = (PlaylistAudioFragment) getParentFragment();
	    }

	    @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);

	        adapter = new DorvirenItemAdapter(owner.activity, R.drawable.ic_list_genre, owner);
	        listView.setAdapter(adapter);
	        adapter.registerDataSetObserver(new DataSetObserver() {
	            @Override
	            public void onChanged() {
	                if(!GenresFragment.this.isAdded()) return;
	                owner.setTabsEnabled(adapter.isRoot());
					listView.setItemChecked(listView.getCheckedItemPosition(), false);
	            }
	        });
            adapter.openFolder(owner.activity.getFolderItem(), new String[] {"genre"});
			// Pushed after the root level is opened, so titleStack and the adapter's folder stack
			// grow together.
			titleStack.push(getString(R.string.genres));
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					id = parent.getAdapter().getItemId(position);
	                DorvirenItem selectedItem = (DorvirenItem) parent.getAdapter().getItem(position);
	                if(id == -1) {
	                    // goBack never pops the root, and a back row exists only below the root,
	                    // so one pop here keeps the two stacks the same depth.
	                    adapter.goBack();
						if(!titleStack.empty())
							titleStack.pop();
	                } else if(selectedItem.getType() == DorvirenItem.ItemType.FOLDER) {
	                    DorvirenItem.FolderItem selectedFolder = (DorvirenItem.FolderItem)selectedItem;

	                    Logger.info(tag, String.format("%s selected: %s", selectedItem.getType().name(), selectedItem.getName()));
	                    // peek runs before the push, so the new level's back row names its parent,
	                    // not the folder just opened.
	                    adapter.openFolder(selectedFolder, null, titleStack.peek());
						titleStack.push(selectedItem.getName());
	                } else if(selectedItem.getType() == DorvirenItem.ItemType.FILE) {
	                    DorvirenItem.PlayableItem selectedFile = (DorvirenItem.PlayableItem)selectedItem;
	                    IDorvirenPlaylist playlist = adapter.getPlaylist();

	                    Logger.info(tag, String.format("Playable File selected: (%d) %s", id, selectedFile.getName()));
	                    if(playlist != null) {
	                        owner.activity.playTrack(playlist, id);
	                    } else {
	                        getBaseActivity().showMessage(getString(R.string.connection_problem));
	                    }
	                }
	            }

	        });
	    }

	    public void checkItem(IDorvirenPlaylist playlist, long id) {
	        if(this.isAdded()) {
	            if(adapter.getPlaylist() == playlist) {
	                for(int i = 0; i < adapter.getCount(); i++) {
	                    if(adapter.getItemId(i) == id) {
	                        listView.setItemChecked(i, true);
	                    }
	                }
	            } else {
	                listView.setItemChecked(listView.getCheckedItemPosition(), false);
	            }
	        }
	    }

	    public void hideEmptyView() {
	    	try {
	    		listView.getEmptyView().setVisibility(View.INVISIBLE);
	    	} catch (NullPointerException e) {}
	    }
	}

	/**
	 * items is a copy of the top folder level's entries, rebuilt on every notifyDataSetChanged.
	 * Lower levels keep their entries, so goBack shows them again without reloading.
	 */
	private static final class DorvirenItemAdapter extends BaseAdapter {
	    /**
	     * The thumbnail's own tag holds the URL last loaded into it, which lets getView skip
	     * reloading the same image.
	     */
	    static class ViewHolder {
	        SquareImageView thumbnail;
	    }
	    private final BaseActivity activity;
	    private final PlaylistAudioFragment owner;

	    private final ImageLoader imageLoader;
	    private final DisplayImageOptions imageOptions;

	    /**
	     * Comes from the owning list and is shown in the row's placeholder image view. folderIcon
	     * and fileIcon are used for plain folders and files.
	     */
	    private final int placeholderIcon;
	    private final int folderIcon = R.drawable.ic_list_album;
	    private final int fileIcon = R.drawable.ic_nav_music0;

	    /**
	     * One browsed folder: the entries its listener has loaded so far and the playlist handle
	     * returned when it was opened.
	     */
	    private class FolderLevel {
	        private List<Pair<Long, DorvirenItem>> entries = new ArrayList<Pair<Long, DorvirenItem>>(2);
	        private IDorvirenPlaylist playlist = null;
	    }

	    private final List<Pair<Long, DorvirenItem>> items = new ArrayList<Pair<Long, DorvirenItem>>(2);
	    /**
	     * The bottom level is the root; a size of one means isRoot is true.
	     */
	    private final Stack<FolderLevel> folderStack = new Stack<FolderLevel>();

	    private DorvirenItemAdapter(BaseActivity activity, int placeholderIcon, PlaylistAudioFragment owner) {
	        super();
	        this.activity = activity;
	        this.owner = owner;
	        this.placeholderIcon = placeholderIcon;

	        // init thumbnail loader variables
	        this.imageLoader = activity.getNibApplication().getImageLoader();
	        // The application's loading image shows while a thumbnail downloads, scaled to the
	        // exact view size.
	        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(activity.getNibApplication().getLoadingImageRes()).imageScaleType(ImageScaleType.EXACTLY).build();
	    }

	    /**
	     * A repeated id in the level is ignored, so the first item loaded with that id wins.
	     * Entries go to the level whose listing loaded them, whichever level is on top.
	     */
	    private void addItem(FolderLevel level, long id, DorvirenItem item) {
	        for (Pair<Long, ?> pair : level.entries) {
	            // pair.first is a Long and id a long, so the comparison unboxes and compares
	            // numbers.
	            if (pair.first == id) {
	                return;
	            }
	        }
	        level.entries.add(new Pair<Long, DorvirenItem>(id, item));
	        // Rebuilds items from the top level. When this level is not on top, the visible rows
	        // stay the same, but observers are still notified.
	        notifyDataSetChanged();
	    }

	    private void loadThumbnail(String url, ViewHolder viewHolder) {
	        // Clearing first stops a recycled row from showing its previous thumbnail while the
	        // new one loads.
	        viewHolder.thumbnail.setImageResource(android.R.color.transparent);
	        imageLoader.displayImage(url, viewHolder.thumbnail, imageOptions);
	        viewHolder.thumbnail.setTag(url);
	    }

	    public IDorvirenPlaylist getPlaylist() {
	        // Relies on a level being open; each list opens its root in onViewCreated before
	        // reading this.
	        return folderStack.peek().playlist;
	    }

	    public DorvirenItem itemAt(int position) {
	        return items.get(position).second;
	    }

	    public void goBack() {
	        // The root level is never popped.
	        if(folderStack.size() > 1) {
	            folderStack.pop();
	            notifyDataSetChanged();
	        }
	    }

	    public void openFolder(DorvirenItem.FolderItem folder, String[] types) {
	    	openFolder(folder, types, null);
	    }

	    public void openFolder(final DorvirenItem.FolderItem folder, final String[] types, final String title) {
	        // The new empty level is pushed and published right away, so the list empties and
	        // shows its loading view. The listener keeps this level, so items that arrive late
	        // still land in it.
	        final FolderLevel level = new FolderLevel();
	        folderStack.push(level);
	        notifyDataSetChanged();

	        // The playlist is stored on the level just pushed. new Handler() is bound to the
	        // looper of the thread that calls openFolder.
	        folderStack.peek().playlist = activity.getNibApplication().getDorvirenHandler().openItemPlaylistAt(folder, types, new DorvirenHandler.PlaylistListener(new Handler()) {
	            // Per-listener flag, so the back row is added once, just before the first real
	            // item. A folder that loads no items gets no back row.
	            boolean placeholderAdded = false;

	            @Override
	            public void onItemLoaded(long id, DorvirenItem item) {
	                // sub-folder listings start with a "back" entry that has the id -1
	                if(!placeholderAdded && types == null) {
	                	// Example: for a genre folder opened with the title "Rock", the back row
	                	// reads "Rock"; with no title it shows the opened folder's own name.
	                	String title2Display = title != null ? title : folder.getName();
	                	// The anonymous subclass is neither a FolderItem nor a PlayableItem, so
	                	// getView draws it in its last branch. Its null type keeps it out of the
	                	// click handlers' type branches.
	                	addItem(level, -1, new DorvirenItem(DorvirenItem.ItemType.FOLDER, title2Display, "dummyPath") {
	                        @Override
	                        public ItemType getType() {
	                            return null;
	                        }
	                    });
	                }
	                addItem(level, id, item);
	                placeholderAdded = true;
	            }

	            @Override
	            public void onPlaylistChanged() {}

	            @Override
	            public void onLoadFinished() {
	            	// hideEmptyViews changes views, so it runs on the UI thread. It hides the
	            	// loading view in all three lists, whichever one finished.
	            	activity.runOnUiThread(new Runnable() {
	            		@Override
	            		public void run() {
	            			owner.hideEmptyViews();
	            		}
	            	});
	            }
	        });

	    }

	    public boolean isRoot() {
	        // True only when no folder has been opened below the root.
	        return folderStack.size() == 1;
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }

		@Override
		public Object getItem(int position) {
			return itemAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the loader's id for the row, or -1 for the back row.
			return items.get(position).first.longValue();
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            DorvirenItem item = this.itemAt(position);
            RelativeLayout view = (RelativeLayout)convertView;
            if(convertView == null) {
            	view = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.layout_list_item_audio_video, parent, false);
            	ImageView iconPlaceholder = (ImageView)view.findViewById(android.R.id.empty);
            	// The placeholder icon is set only when the row is inflated; the branches below
            	// reset it for each item.
            	iconPlaceholder.setImageResource(placeholderIcon);
            	vh = new ViewHolder();
                vh.thumbnail = (SquareImageView)view.findViewById(android.R.id.icon);
                view.setTag(vh);
            } else {
                vh = (ViewHolder)view.getTag();
            }
            ImageView iconPlaceholder = (ImageView)view.findViewById(android.R.id.empty);

            TextView text1 = (TextView)view.findViewById(android.R.id.text1);
            TextView text2 = (TextView)view.findViewById(android.R.id.text2);
            ImageView icon1 = (ImageView)view.findViewById(android.R.id.icon1);

            // restore defaults first
            vh.thumbnail.setScaleX(1.0f);
            // The back-row branch hides the placeholder and mirrors the thumbnail, so both are
            // undone here before a recycled row is reused.
            iconPlaceholder.setVisibility(View.VISIBLE);
            text2.setVisibility(View.GONE);
            icon1.setImageAlpha(100);

			if (item instanceof DorvirenItem.FolderItem) {
				DorvirenItem.FolderItem folder = (DorvirenItem.FolderItem) item;

				// Reloads only when the URL differs from the one this view last loaded.
				if (vh.thumbnail.getTag() == null
						|| !vh.thumbnail.getTag().toString().equals(folder.getUrlThumbnail())) {
					loadThumbnail(folder.getUrlThumbnail(), vh);
				}
				text1.setText(folder.getName());
				// Example: a child count of 3 gives "3" followed by the plural items string; a
				// count of 1 uses the singular item string.
				String itemString = String.format("%d %s", folder.getChildCount(),
						activity.getApplicationContext().getString(
								folder.getChildCount() > 1 ? R.string.items : R.string.item));
				text2.setText(itemString);
				text2.setVisibility(View.VISIBLE);
				icon1.setVisibility(View.GONE);

				// Takes the last five characters of the parent UPnP id; for example, an id ending
				// in "album" yields "album". The id must be at least five characters long, or
				// substring throws.
				String upnp = folder.getIdParentUpnp().substring(folder.getIdParentUpnp().length()-5);
				// genre and album folders keep the adapter's placeholder icon
				boolean isGenreOrAlbum = upnp.equals("album") | upnp.equals("genre");
				if (isGenreOrAlbum)
					((ImageView)view.findViewById(android.R.id.empty)).setImageResource(placeholderIcon);
				else
					((ImageView)view.findViewById(android.R.id.empty)).setImageResource(folderIcon);
			} else if(item instanceof DorvirenItem.PlayableItem) {
	            DorvirenItem.PlayableItem file = (DorvirenItem.PlayableItem)item;
	            if(vh.thumbnail.getTag() == null || !vh.thumbnail.getTag().toString().equals(file.getUrlThumbnail())) {
	                loadThumbnail(file.getUrlThumbnail(), vh);
	            }
	            text1.setText(file.getName());
	            text2.setText(file.getArtist());
	            text2.setVisibility(View.VISIBLE);
	            icon1.setVisibility(View.GONE);

	            ((ImageView)view.findViewById(android.R.id.empty)).setImageResource(fileIcon);
	        } else {
	            // "back" entry: mirrored icon
	            String folderBackIcon = "drawable://" + R.drawable.ic_folder_back;
	            loadThumbnail(folderBackIcon, vh);
	            text1.setText(item.getName());
	            text2.setText(null);
	            icon1.setVisibility(View.GONE);
	            iconPlaceholder.setVisibility(View.GONE);
	            // The scaleX reset at the top of getView undoes this mirroring when the row is
	            // reused for a real item.
	            vh.thumbnail.setScaleX(-1.0f);
	        }

	        return view;
	    }

	    @Override
	    public void notifyDataSetChanged() {
	        // Copies the current top level's entries. This keeps getCount, getItem and getItemId
	        // consistent with whichever level is on top.
	        items.clear();
	        if(folderStack.peek() != null) {
	            items.addAll(folderStack.peek().entries);
	        }
	        // Notifies both the ListView and the lists' own observers, which update the tabs and
	        // clear the check.
	        super.notifyDataSetChanged();
	    }
	}

	/**
	 * Does nothing on small screens, which have no tabs or pager.
	 */
	private void setTabsEnabled(final boolean enabled) {
		if(getBaseActivity().isLargeScreen()) {
			tabLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
			// consume touches so the pager can't be swiped while the tabs are hidden
			pager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch, so the pager cannot swipe while the tabs
					// are hidden.
					return enabled ? false : true;
				}
			});
		}
	}

	/**
	 * Small-screen switching: each list is added lazily under playlistTag into this fragment's
	 * view, and switching shows one list and hides the other tagged ones.
	 */
	private void showPlaylist(int position) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);

		// Children are matched against the array entry by hashCode, the same value used as the
		// menu item id.
		if (fragments[position].isAdded()) {
			for (Fragment frag : getChildFragmentManager().getFragments())
				if (frag.getTag().equals(playlistTag)) {
					//object is the same
					if (frag.hashCode() == fragments[position].hashCode()){
						transaction.show(frag);
					} else
						transaction.hide(frag);
				}
		} else {
			if (getChildFragmentManager().getFragments() != null){
				for (Fragment frag : getChildFragmentManager().getFragments())
					if (frag.getTag().equals(playlistTag))
						transaction.hide(frag);
			}
			//add the new fragment
			transaction.add(getView().getId(), fragments[position], playlistTag);
		}
		transaction.commit();
		// Running the transaction now makes isVisible up to date when the invalidated menu is
		// rebuilt.
		getChildFragmentManager().executePendingTransactions();

		// Rebuilding the menu moves the check mark to the list just shown.
		activity.invalidateOptionsMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_playlist_audio, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLogTag(tag);
		super.onCreate(savedInstanceState);
		// The host activity must be UsbContent, or this cast throws.
		activity = (UsbContent)getActivity();

		// The lists are created in onCreate, which runs before onViewCreated, so the pager and
		// showPlaylist always find them.
		fragments = new BaseFragment[]{
				AllSongsFragment.newInstance(this),
				AlbumsFragment.newInstance(this),
				GenresFragment.newInstance(this)
		};
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The submenu has an empty title and shows only its icon in the action bar.
		SubMenu submenu = menu.addSubMenu("");
		submenu.setIcon(R.drawable.ic_nav_playlist);
		submenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Each item's id is the hashCode of its fragment, and onOptionsItemSelected compares
		// against the same values.
		submenu.add(this.tag.hashCode(), fragments[0].hashCode(), 0, activity.getStyledString(R.string.all_songs));
		submenu.add(this.tag.hashCode(), fragments[1].hashCode(), 1, activity.getStyledString(R.string.albums));
		submenu.add(this.tag.hashCode(), fragments[2].hashCode(), 2, activity.getStyledString(R.string.genres));
		// Exclusive checkable group, so at most one list shows as checked.
		submenu.setGroupCheckable(this.tag.hashCode(), true, true);

		// All songs is checked by default; a tagged fragment for which isVisible() returns true overrides
		// it.
		int checkedId = fragments[0].hashCode();
		// This menu exists only on small screens, where showPlaylist(0) has already added a tagged
		// child before the menu is built.
		for (Fragment frag : getChildFragmentManager().getFragments())
			if (frag.getTag().equals(playlistTag) && frag.isVisible()){
				checkedId = frag.hashCode();
			}

		menu.findItem(checkedId).setChecked(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Large screens show all three lists as swipeable pages with tabs; other screens show one
		// list at a time, chosen from the menu.
		if (activity.isLargeScreen()) {
			pager = (ViewPager) view.findViewById(R.id.pager);
			tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
			pagerAdapter = new android.support.v4.app.FragmentPagerAdapter(getChildFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					// FragmentPagerAdapter calls getItem only when it has to create a page, so
					// each event is sent when its page is first built, not on every swipe.
					if (position == 0){
						AnalyticsApplication.getInstance().sendEvent("usb.audio.changedFilteringToAllAudio", "userAction");
					} else if (position == 1) {
						AnalyticsApplication.getInstance().sendEvent("usb.audio.changedFilteringToAlbums", "userAction");
					} else {
						AnalyticsApplication.getInstance().sendEvent("usb.audio.changedFilteringToGenres", "userAction");
					}
					return fragments[position];
				}

				@Override
				public int getCount() {
					return 3;
				}

				@Override
				public CharSequence getPageTitle(int position) {
					switch (position) {
						case 0:
							return PlaylistAudioFragment.this.getString(R.string.all_songs);
						case 1:
							return PlaylistAudioFragment.this.getString(R.string.albums);
						case 2:
							return PlaylistAudioFragment.this.getString(R.string.genres);
						default:
							return "???";
					}
				}
			};
			pager.setAdapter(pagerAdapter);
			// Keeping all three pages alive means every list loads, and checkItem and
			// hideEmptyViews can reach each one.
			pager.setOffscreenPageLimit(pagerAdapter.getCount());
			tabLayout.setViewPager(pager);
		} else {
			setHasOptionsMenu(true);
			view.findViewById(R.id.divider).setVisibility(View.GONE);

			// The all-songs list is the first one shown.
			showPlaylist(0);
		}
	}

	/**
	 * Each list marks the row only if that playlist is its current top level's playlist; otherwise
	 * it clears its check.
	 */
	public void checkItem(IDorvirenPlaylist playlist, long id) {
		((AllSongsFragment)fragments[0]).checkItem(playlist, id);
		((AlbumsFragment)fragments[1]).checkItem(playlist, id);
		((GenresFragment)fragments[2]).checkItem(playlist, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Item ids are fragment hashCodes, so the match picks the list to show. Any other item
		// goes to the base class.
		if (item.getItemId() == fragments[0].hashCode()){
			result = true;
			showPlaylist(0);

		} else if (item.getItemId() == fragments[1].hashCode()){
			result = true;
			showPlaylist(1);

		} else if (item.getItemId() == fragments[2].hashCode()){
			result = true;
			showPlaylist(2);

		} else
			result = super.onOptionsItemSelected(item);

		return result;
	}

	/**
	 * Called after any list's load finishes; it hides the loading view in all three lists.
	 */
	public void hideEmptyViews() {
		((AllSongsFragment)fragments[0]).hideEmptyView();
		((AlbumsFragment)fragments[1]).hideEmptyView();
		((GenresFragment)fragments[2]).hideEmptyView();
	}

	/**
	 * Returns the all-songs root playlist, or null if that list's adapter is not set up yet or the
	 * call throws.
	 */
	public IDorvirenPlaylist getPlaylist() {
		try {
			return ((AllSongsFragment)fragments[0]).getPlaylist();
		} catch (Exception e) {
			return null;
		}
	}
}
