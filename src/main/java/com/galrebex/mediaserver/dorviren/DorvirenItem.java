package com.galrebex.mediaserver.dorviren;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Base class of all types of {@link DorvirenItem}s.
 */
public abstract class DorvirenItem implements Parcelable{

	/**
	 * An enum for determining the type of a Dorviren Item
	 */
	public enum ItemType{
		/**
		 * UPnP server
		 */
		SERVER,
		/**
		 * Folder type of items
		 */
		FOLDER,
		/**
		 * File type of items
		 */
		FILE
	}
	
	/**
	 * Marker interface for DorvirenItems that can be browsed
	 */
	public interface Browsable{}
	
	private final String	name;
	private final String	path;
	private final ItemType 	type;
	private final Date		created;

	private byte[]			icon;

	/**
	 * Mirrors writeToParcel field for field and in the same order: name, path, type, created, icon
	 * size, icon bytes. Subclasses call this first and then read their own fields, so changing the
	 * order here or there breaks every subclass.
	 */
	private DorvirenItem(Parcel p){
		this.name	  = p.readString();
		this.path	  = p.readString();
		// Type travels as its enum name, so renaming a constant breaks reading parcels written
		// with the old name; valueOf throws on a name it doesn't know.
		this.type	  = ItemType.valueOf(p.readString());
		this.created  = new Date(p.readLong());
		// A size of 0 means no icon was written, and icon stays null.
		int size 	  = p.readInt();
		if(size > 0){
			// readByteArray needs an array of exactly the written length, which is why the size
			// travels ahead of the bytes.
			this.icon = new byte[size];
			p.readByteArray(this.icon);
		}
	}
	
	/**
	 * Creates a new instance of {@link DorvirenItem}.
	 * 
	 * @param type Type of this item
	 * @param name Name of this item
	 * @param path Sub path of this item
	 */
	public DorvirenItem(ItemType type, String name, String path){
		// Type and name are required; path may be null.
		if(type == null)
			throw new NullPointerException("Dorviren Type is NULL");
		if(name == null)
			throw new NullPointerException("VFS Name is NULL");

		this.type	 = type;
		this.name  	 = name;
		this.path  	 = path;
		this.created = new Date();
	}
	
	/**
	 * Gets Name of this item.
	 */
	public String getName(){
		return this.name;
	}
	
	/**
	 * Sets Icon for this item.
	 * 
	 * @param icon byte array representing this item
	 */
	void setIcon(byte[] icon){
		// A null or empty array is ignored and the previous icon is kept, so an icon cannot be
		// cleared through this setter.
		if(icon != null && icon.length > 0)
			this.icon = icon;
	}
	
	/**
	 * The sub path to this item.
	 * 
	 * @return subpath
	 */
	public String getPath(){
		return this.path;
	}
	
	/**
	 * Gets the Type of this item.
	 */
	public ItemType getType(){
		return this.type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(String.format("DorvirenItem [Name: %s], [Type: %s], [Icon: %d Bytes], [Path: %s]",
				getName(),
				getType() == null ? "NULL" : getType().name(),
				icon == null ? 0 : icon.length,
				getPath()));
		return buf.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(path);
		dest.writeString(type.name());
		dest.writeLong(created.getTime());
		// A null icon is written as size 0 with no bytes, so it comes back as null after a round
		// trip.
		int size = (icon == null) ? 0 : icon.length;
		dest.writeInt(size);
		if(size > 0)
			dest.writeByteArray(icon);
	}

	/**
	 * Dorviren items which can be played.
	 */
	public static final class PlayableItem extends DorvirenItem{

		/**
		 * Types of content that can be shown on screen or played for this item
		 */
		public enum ContentType{
			IMAGE,
			VIDEO,
			AUDIO,
			STREAM,
			XML
		}

		private final String contentTypeString;
		private final String idUpnp;
		private final String idParentUpnp;
		private final Date 	 date;

		private String		 title			= null;
		private String 		 artist			= null;
		private String 		 album			= null;
		private String  	 genre			= null;
		private String 		 urlThumbnail	= null;

		private long 		 size			= 0;
		private long  		 duration		= 0;

		private String 		 ssdpLocation 	= null;
		private String 		 ssdpServer 	= null;
		private String 		 platform 		= null;
		private String 		 serverName 	= null;
		private String		 sourceUrl		= null;
		private String 		 navigator 		= null;

		/**
		 * Must read in exactly the order writeToParcel below writes: base fields first, then
		 * these, with size and duration as longs.
		 */
		private PlayableItem(Parcel p){
			super(p);

			this.contentTypeString  = p.readString();
			this.idUpnp  = p.readString();
			this.idParentUpnp  = p.readString();
			this.date = new Date(p.readLong());
			this.title 			= p.readString();
			this.artist 		= p.readString();
			this.album 			= p.readString();
			this.genre 			= p.readString();
			this.urlThumbnail 	= p.readString();
			this.size 			= p.readLong();
			this.duration		= p.readLong();
			this.ssdpLocation 	= p.readString();
			this.ssdpServer 	= p.readString();
			this.platform 		= p.readString();
			this.serverName 	= p.readString();
			this.sourceUrl		= p.readString();
			this.navigator 		= p.readString();
		}

		/**
		 * The content type is resolved twice: once before super, to choose the path, and again
		 * through getContentType once the fields are set.
		 */
		PlayableItem(String name, String path, String contentTypeString, String idUpnp, String idParentUpnp, Date date){

			// streams get a "ts://" prefix on their path
			super(ItemType.FILE, name, (DorvirenHelper.toPlayableType(contentTypeString, idUpnp) == PlayableItem.ContentType.STREAM) ? ("ts://"+path) : path);

			this.contentTypeString = contentTypeString;
			this.idUpnp = idUpnp;
			this.idParentUpnp = idParentUpnp;
			this.date = date;

			// Fails only after super has run; an unrecognised content type string never yields a
			// usable item.
			if(getContentType() == null){
				throw new RuntimeException(String.format("ContentType string (%s) is invalid or unrecognizable", contentTypeString));
			}
		}
		
		/**
		 * A fake item representing a live streaming channel. 
		 * @param videoId Id of the channel
		 */
		public static PlayableItem currentChannel( String videoId){
			// These factories build items from fixed content type strings and id values, with no
			// parent id and the current time.
			return new PlayableItem("Currently Playing Channel", videoId, "video/mp2t", "tv/stream", null, new Date());
		}
		
		/**
		 * A fake item representing a wifi cam live stream. 
		 * @param address Address of the stream
		 */
		public static PlayableItem livestreamCamera(String address){
			return new PlayableItem("Livestreaming WiFi camera", address, "video/mp2t", "video/stream", null, new Date());
		}
		
		/**
		 * A fake item representing an image viewed from a wifi cam. 
		 * @param address Address of the image
		 */
		public static PlayableItem currentImage(String address){
			return new PlayableItem("Currently viewing image", address, "image", "wificam/image", null, new Date());
		}
		
		/**
		 * A fake item representing a video played from a wifi cam. 
		 * @param address Address of the video
		 */
		public static PlayableItem currentVideo(String address){
			return new PlayableItem("Currently playing video", address, "video", "wificam/video", null, new Date());
		}
		
		void setSize(long size) {
			this.size = size;
		}

		void setUrlThumbnail(String urlThumbnail) {
			this.urlThumbnail = urlThumbnail;
		}

		void setDuration(long duration) {
			this.duration = duration;
		}

		void setTitle(String title) {
			this.title = title;
		}

		void setArtist(String artist) {
			this.artist = artist;
		}

		/**
		 * Gets the ContentType String associated with this item.
		 */
		public String getContentTypeString() {
			return this.contentTypeString;
		}

		void setAlbum(String album) {
			this.album = album;
		}

		/**
		 * Gets the {@link ContentType} of this item.
		 */
		public ContentType getContentType() {
			// Recomputed on every call rather than stored; only the public constructor rejects a
			// null result, not the parcel constructor.
			return DorvirenHelper.toPlayableType(this.contentTypeString, this.idUpnp);
		}

		void setGenre(String genre) {
			this.genre = genre;
		}

		/**
		 * Gets the URL where a thumbnail can be retrieved.
		 */
		public String getUrlThumbnail() {
			return this.urlThumbnail;
		}

		void setSsdpLocation(String location) {
			this.ssdpLocation = location;
		}
		
		/**
		 * Gets the title of this item.
		 */
		public String getTitle() {
			return this.title;
		}

		void setSsdpServer(String ssdpServer) {
			this.ssdpServer = ssdpServer;
		}

		/**
		 * Gets the artist, if known
		 */
		public String getArtist() {
			return this.artist;
		}

		void setPlatform(String platform) {
			this.platform = platform;
		}

		/**
		 * Get the duration of this item, if possible
		 */
		public long getDuration() {
			return this.duration;
		}

		void setServerName(String serverName) {
			this.serverName = serverName;
		}

		/**
		 * Gets the SSDP Location of this item
		 */
		public String getSsdpLocation() {
			return this.ssdpLocation;
		}

		void setSourceUrl(String sourceUrl) {
			this.sourceUrl = sourceUrl;
		}

		/**
		 * Gets the server name of this item
		 */
		public String getServerName() {
			return this.serverName;
		}

		void setNavigator(String navigator) {
			this.navigator = navigator;
		}

		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append(super.toString());
			buf.append(String.format(", [ContentTypeString: %s]", contentTypeString));
			buf.append(String.format(", [ContentType: %s]", getContentType().name()));
			if(this.idUpnp != null)
				buf.append(String.format(", [IdUpnp: %s]", idUpnp));
			if(this.idParentUpnp != null)
				buf.append(String.format(", [IdParentUpnp: %s]", idParentUpnp));
			if(this.title != null)
				buf.append(String.format(", [Title: %s]", title));
			if(this.artist != null)
				buf.append(String.format(", [Artist: %s]", artist));
			if(this.album != null)
				buf.append(String.format(", [Album: %s]", album));
			if(this.genre != null)
				buf.append(String.format(", [Genre: %s]", genre));
			if(this.urlThumbnail != null)
				buf.append(String.format(", [UrlThumbnail: %s]", urlThumbnail));
			if(this.ssdpLocation != null)
				buf.append(String.format(", [SsdpLocation: %s]", ssdpLocation));
			if(this.ssdpServer != null)
				buf.append(String.format(", [SsdpServer: %s]", ssdpServer));
			if(this.platform != null)
				buf.append(String.format(", [Platform: %s]", platform));
			if(this.serverName != null)
				buf.append(String.format(", [ServerName: %s]", serverName));
			if(this.sourceUrl != null)
				buf.append(String.format(", [SourceUrl: %s]", sourceUrl));
			if(this.navigator != null)
				buf.append(String.format(", [Navigator: %s]", navigator));
			// Zero is treated as unknown, so size and duration are printed only when positive.
			if(this.size > 0)
				buf.append(String.format(", [Size: %d bytes]", size));
			if(this.duration > 0)
				buf.append(String.format(", [Duration: %d ms]", duration));
			return buf.toString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(contentTypeString);
			dest.writeString(idUpnp);
			dest.writeString(idParentUpnp);
			// date must be non-null when the item is parcelled.
			dest.writeLong(date.getTime());
			dest.writeString(title);
			dest.writeString(artist);
			dest.writeString(album);
			dest.writeString(genre);
			dest.writeString(urlThumbnail);
			dest.writeLong(size);
			dest.writeLong(duration);
			dest.writeString(ssdpLocation);
			dest.writeString(ssdpServer);
			dest.writeString(platform);
			dest.writeString(serverName);
			dest.writeString(sourceUrl);
			dest.writeString(navigator);
		}

		/**
		 * Each concrete subclass needs its own CREATOR, because the base class is abstract and its
		 * parcel constructor is private.
		 */
		public static final Parcelable.Creator<PlayableItem> CREATOR = new Parcelable.Creator<PlayableItem>() {
			public PlayableItem createFromParcel(Parcel in) {
				return new PlayableItem(in);
			}

			public PlayableItem[] newArray(int size) {
				return new PlayableItem[size];
			}
		};
	}

	/**
	 * An UPnP MediaServer.
	 */
	public static final class ServerItem extends DorvirenItem implements Browsable{

		private String ssdpLocation = null;
		private String ssdpServer	= null;

		/**
		 * Reads its two fields after the base fields, in the same order writeToParcel writes them.
		 */
		private ServerItem(Parcel p){
			super(p);
			this.ssdpLocation  = p.readString();
			this.ssdpServer    = p.readString();
		}

		ServerItem(String name, String path){
			super(ItemType.SERVER, name, path);
		}

		void setSsdpLocation(String ssdpLocation) {
			this.ssdpLocation = ssdpLocation;
		}

		void setSsdpServer(String ssdpServer) {
			this.ssdpServer = ssdpServer;
		}

		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append(super.toString());
			buf.append(String.format(", [SsdpLocation: %s]", ssdpLocation));
			buf.append(String.format(", [SsdpServer: %s]", ssdpServer));
			return buf.toString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(ssdpLocation);
			dest.writeString(ssdpServer);
		}

		public static final Parcelable.Creator<ServerItem> CREATOR = new Parcelable.Creator<ServerItem>() {
			public ServerItem createFromParcel(Parcel in) {
				return new ServerItem(in);
			}

			public ServerItem[] newArray(int size) {
				return new ServerItem[size];
			}
		};
	}

	/**
	 * A container of items.
	 */
	public static final class FolderItem extends DorvirenItem implements Browsable{
		
		private final String idUpnp;
		private final String idParentUpnp;
		
		private int    childCount	 = 0;
		private String urlThumbnail  = null;
		
		/**
		 * Order must match writeToParcel: idUpnp, idParentUpnp, childCount, urlThumbnail.
		 */
		private FolderItem(Parcel p){
			super(p);
			this.idUpnp 	   = p.readString();
			this.idParentUpnp  = p.readString();
			this.childCount	   = p.readInt();
			this.urlThumbnail  = p.readString();
		}
		
		FolderItem(String name, String path, String idUpnp, String idParentUpnp){
			super(ItemType.FOLDER, name, path);
			this.idUpnp 	  = idUpnp;
			this.idParentUpnp = idParentUpnp;
		}
		
		/**
		 * Sets how many children this item consists of.
		 * 
		 * @param childCount Number of child nodes.
		 */
		public void setChildCount(int childCount) {
			this.childCount = childCount;
		}
		
		void setUrlThumbnail(String urlThumbnail) {
			this.urlThumbnail = urlThumbnail;
		}

		/**
		 * IdUpnp associated with this item.
		 * 
		 * @return IdUpnp
		 */
		public String getIdUpnp() {
			return this.idUpnp;
		}
		
		/**
		 * IdParentUpnp associated with this item.
		 * 
		 * @return IdParentUpnp
		 */
		public String getIdParentUpnp() {
			return this.idParentUpnp;
		}

		/**
		 * Gets the number of children below this item 
		 */
		public int getChildCount() {
			return this.childCount;
		}
		
		/**
		 * Gets the URL of a thumbnail
		 */
		public String getUrlThumbnail() {
			return this.urlThumbnail;
		}
		
		@Override
		public String toString() {
			// Unlike PlayableItem, every field is printed, and null values appear as "null".
			return String.format("%s, [IdUpnp: %s], [IdParentUpnp: %s], [ChildCount: %d], [UrlThumbnail: %s]",
					super.toString(),
					this.idUpnp,
					this.idParentUpnp,
					this.childCount,
					this.urlThumbnail);
		}
		 
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(this.idUpnp);			
			dest.writeString(this.idParentUpnp);
			dest.writeInt(this.childCount);
			dest.writeString(this.urlThumbnail);
		}
		
		public static final Parcelable.Creator<FolderItem> CREATOR = new Parcelable.Creator<FolderItem>() {
			public FolderItem createFromParcel(Parcel in) {
				return new FolderItem(in);
			}

			public FolderItem[] newArray(int size) {
				return new FolderItem[size];
			}
		};
	}
}
