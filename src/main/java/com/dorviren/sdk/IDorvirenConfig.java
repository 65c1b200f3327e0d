package com.dorviren.sdk;

import android.content.res.AssetManager;

/**
 * Extends IDorvirenOption. The upcast pointer goes to the option base, and this class keeps its own
 * for config calls.
 */
public class IDorvirenConfig extends IDorvirenOption {
	private transient long swigCPtr;

	protected IDorvirenConfig(long cPtr, boolean cMemoryOwn) {
		super(DorvirenJNI.IDorvirenConfig_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(IDorvirenConfig obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	private synchronized void delete() {
		Release();
	}

	public static long getIid() {
		return DorvirenJNI.IDorvirenConfig_getIid();
	}

	public IDorvirenConfig() {
		this(0, false);
	}

	public DorvirenError GetDefaultFolders(String pInstanceName, IDorvirenUTF8 profileRoot, IDorvirenUTF8 pluginsDir) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenConfig_GetDefaultFolders(swigCPtr, this, pInstanceName, profileRoot, pluginsDir));
	}

	/**
	 * Fills a caller-supplied struct through its native pointer.
	 */
	private DorvirenError GetVersion(DorvirenVersion pVersion) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenConfig_GetVersion(swigCPtr,
				this, DorvirenVersion.getCPtr(pVersion), pVersion));
	}

	/**
	 * Allocates a new owned DorvirenVersion on each call for the native side to fill. The caller
	 * receives only the struct.
	 */
	public DorvirenVersion GetVersion() {
		final DorvirenVersion pVersion = new DorvirenVersion();
		GetVersion(pVersion);
		return pVersion;
	}

	/**
	 * Registers the manager with DorvirenJNI first, then with this config object. Both steps run on
	 * every call, and only the second result is returned.
	 */
	public DorvirenError SetAssetManager(AssetManager man) {
		DorvirenJNI.setAssetManager(man);
		return native_SetAssetManager(man);
	}

	public DorvirenError RefreshNetworkInterfaces() {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenConfig_RefreshNetworkInterfaces(swigCPtr, this));
	}

	public DorvirenError DeletePrsEntry(String token) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenConfig_DeletePrsEntry(swigCPtr, this, token));
	}

	/**
	 * The two overloads reach different native entry points. This one omits values.
	 */
	public DorvirenError SetLog(int log_level, int transports) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenConfig_SetLog__SWIG_1(swigCPtr, this, log_level, transports));
	}

	public DorvirenError SetLog(int log_level, int transports, String values) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenConfig_SetLog__SWIG_0(swigCPtr, this, log_level, transports, values));
	}

	public DorvirenError SetLogLevel(int log_level) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenConfig_SetLogLevel(swigCPtr, this, log_level));
	}

	public DorvirenError SetPluginDirectory(String dllPath) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenConfig_SetPluginDirectory(swigCPtr, this, dllPath));
	}

	/**
	 * Public but untyped. SetAssetManager is the typed entry that also registers with DorvirenJNI.
	 */
	public DorvirenError native_SetAssetManager(Object man) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenConfig_native_SetAssetManager(swigCPtr, this, man));
	}

	public synchronized int Release() {
		swigCPtr = 0;
		return super.Release();
	}

	protected void initialize(long ptr) {
		super.initialize(DorvirenJNI.IDorvirenConfig_SWIGUpcast(ptr));
		swigCPtr = ptr;
	}

}
