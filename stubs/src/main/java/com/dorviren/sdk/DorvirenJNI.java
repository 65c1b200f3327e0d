/*
 * Stand-in for the media engine's native library, which can't be had here: the members the SWIG wrappers of
 * com.dorviren.sdk call. A wrapper's pointer is a handle into a table of plain Java objects: metapools, strings,
 * blobs, the configuration, the video structs and the SSDP file systems (DorvirenUpnp). The members at the end are
 * reached by no job of the app and return defaults.
 */
package com.dorviren.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dorviren.util.EventDispatcher;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * These members are plain Java that runs on the calling thread, and a handle is a key into the
 * table below; a SWIG JNI class declares them as native methods that call the engine's library and
 * pass native addresses.
 */
public class DorvirenJNI {
    static final int OK = DorvirenError.NoError.toInt(), FAILED = DorvirenError.Failed.toInt();

    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();

    static long newHandle(Object object) {
        long handle = lastHandle.incrementAndGet();
        handles.put(handle, object);
        return handle;
    }

    /** Binds the wrapper to a new handle of the object, releasing what it held before. */
    static <T> T bind(IDorvirenUnknown wrapper, T object) {
        wrapper.initialize(newHandle(object));
        return object;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle) {
        return (T) handles.get(handle);
    }

    /** One metapool entry: its key (name, title = item number, index) and its value, UTF-8 or little-endian. */
    static final class Meta {
        final String name;
        final int type, lang, title, index;
        final byte[] data;

        Meta(String name, int type, int lang, int title, int index, byte[] data) {
            this.name = name;
            this.type = type;
            this.lang = lang;
            this.title = title;
            this.index = index;
            this.data = data;
        }

        long number() {
            long value = 0;
            for (int i = Math.min(data.length, 8) - 1; i >= 0; i--)
                value = value << 8 | (data[i] & 0xff);
            return value;
        }
    }

    /** A metapool; items are numbered from 1, as every loop of the app reads them. */
    static final class Metapool {
        final List<Meta> items = new ArrayList<>();

        Meta find(String name, int title, int index) {
            for (Meta meta : items)
                if (meta.name.equals(name) && meta.title == title && meta.index == index)
                    return meta;
            return null;
        }

        void text(String name, int title, String value) {
            if (value != null)
                items.add(new Meta(name, 1, 0, title, 0, value.getBytes(StandardCharsets.UTF_8)));
        }

        void number(String name, int title, long value, int bytes) {
            byte[] data = new byte[bytes];
            for (int i = 0; i < bytes; i++)
                data[i] = (byte) (value >>> (8 * i));
            items.add(new Meta(name, bytes == 4 ? 2 : 3, 0, title, 0, data));
        }

        long number(String name) {
            Meta meta = find(name, 0, 0);
            return meta == null ? 0 : meta.number();
        }
    }

    /** An event queue whose events reach the listener on the main looper, in order, after the post returns. */
    static final class EventQueue {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final EventDispatcher.OnDorvirenEventListener listener;

        EventQueue(EventDispatcher.OnDorvirenEventListener listener) {
            this.listener = listener;
        }

        void post(Object sender, int code, int... d) {
            final DorvirenEvent event = new DorvirenEvent(code, d);
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    listener.onDorvirenEvent(event);
                }
            }, sender, SystemClock.uptimeMillis());
        }

        /** Drops the sender's events not yet delivered. */
        void purge(Object sender) {
            handler.removeCallbacksAndMessages(sender);
        }
    }

    public static void bindEventQueue(IDorvirenEventQueue queue, EventDispatcher.OnDorvirenEventListener listener) {
        bind(queue, new EventQueue(listener));
    }

    static final class VideoProperties {
        int aspectMode;
        byte[] flags = new byte[2];
    }

    static final class VideoParams {
        final VideoProperties props = new VideoProperties();
        final long propsHandle = newHandle(props);
        int disabled, width, height;
        Object surfaceManager;
    }

    static int IDorvirenUnknown_ReleaseInternal(long handle, IDorvirenUnknown wrapper) {
        Object object = handles.remove(handle);
        if (object instanceof DorvirenUpnp.Discovery)
            ((DorvirenUpnp.Discovery) object).close();
        return 0;
    }

    static int IDorvirenOption_SetOption(long handle, IDorvirenOption wrapper, String name, String value) {
        Map<String, String> options = get(handle);
        options.put(name, value);
        return OK;
    }

    static int IDorvirenConfig_GetVersion(long handle, IDorvirenConfig wrapper, long versionPtr, DorvirenVersion version) {
        version.major = 1;
        return OK;
    }

    static int IDorvirenConfig_SetLog__SWIG_0(long handle, IDorvirenConfig wrapper, int level, int transports, String values) {
        return OK;
    }

    static int IDorvirenConfig_SetPluginDirectory(long handle, IDorvirenConfig wrapper, String directory) {
        return OK;
    }

    static int IDorvirenConfig_RefreshNetworkInterfaces(long handle, IDorvirenConfig wrapper) {
        DorvirenUpnp.refresh();
        return OK;
    }

    static int IDorvirenVFS_Open(long handle, IDorvirenVFS wrapper, String url, int accessMode, long attributesPtr,
            DorvirenVFSAttributes attributes, IDorvirenMetapool metapool) {
        DorvirenUpnp.Discovery discovery = get(handle);
        return discovery.open(url, attributes, bind(metapool, new Metapool()));
    }

    static int IDorvirenVFS_Watch__SWIG_1(long handle, IDorvirenVFS wrapper, IDorvirenMetapool metapool) {
        DorvirenUpnp.Discovery discovery = get(handle);
        return discovery.watch(DorvirenJNI.<Metapool>get(IDorvirenMetapool.getCPtr(metapool)));
    }

    static int IDorvirenMetapool_GetItemCount(long handle, IDorvirenMetapool wrapper) {
        Metapool metapool = get(handle);
        return metapool == null ? 0 : metapool.items.size();
    }

    static int IDorvirenMetapool_GetItem(long handle, IDorvirenMetapool wrapper, int index, long attributesPtr,
            DorvirenMetaAttributes attributes) {
        Metapool metapool = get(handle);
        if (metapool == null || index < 1 || index > metapool.items.size())
            return FAILED;
        Meta meta = metapool.items.get(index - 1);
        attributes.metaname = meta.name;
        attributes.metatype = meta.type;
        attributes.metalang = meta.lang;
        attributes.title = meta.title;
        attributes.index = meta.index;
        attributes.id = index;
        attributes.bytes = meta.data.length;
        return OK;
    }

    private static Meta find(long handle, String name, int title, int index) {
        Metapool metapool = get(handle);
        return metapool == null ? null : metapool.find(name, title, index);
    }

    static int IDorvirenMetapool_GetText(long handle, IDorvirenMetapool wrapper, String name, int lang, int title,
            int index, IDorvirenUTF8 value) {
        Meta meta = find(handle, name, title, index);
        if (meta == null)
            return FAILED;
        bind(value, new StringBuilder(new String(meta.data, StandardCharsets.UTF_8)));
        return OK;
    }

    static int IDorvirenMetapool_GetUint32(long handle, IDorvirenMetapool wrapper, String name, int title, int index,
            int[] value) {
        Meta meta = find(handle, name, title, index);
        if (meta == null)
            return FAILED;
        value[0] = (int) meta.number();
        return OK;
    }

    static int IDorvirenMetapool_GetUint64(long handle, IDorvirenMetapool wrapper, String name, int title, int index,
            long[] value) {
        Meta meta = find(handle, name, title, index);
        if (meta == null)
            return FAILED;
        value[0] = meta.number();
        return OK;
    }

    static int IDorvirenMetapool_GetBlob(long handle, IDorvirenMetapool wrapper, String name, int type, int title,
            int index, IDorvirenBlob blob) {
        Meta meta = find(handle, name, title, index);
        if (meta == null)
            return FAILED;
        bind(blob, meta.data.clone());
        return OK;
    }

    static int IDorvirenMetapool_AddItem__SWIG_1(long handle, IDorvirenMetapool wrapper, String name, int type,
            int lang, int title, int index, byte[] data) {
        Metapool metapool = get(handle);
        metapool.items.add(new Meta(name, type, lang, title, index, data.clone()));
        return OK;
    }

    static int IDorvirenBlob_Bytes(long handle, IDorvirenBlob wrapper) {
        byte[] data = get(handle);
        return data == null ? 0 : data.length;
    }

    static int IDorvirenBlob_Read(long handle, IDorvirenBlob wrapper, byte[] buffer) {
        byte[] data = get(handle);
        int count = data == null ? 0 : Math.min(data.length, buffer.length);
        if (count > 0)
            System.arraycopy(data, 0, buffer, 0, count);
        return count;
    }

    static void IDorvirenUTF8_Assign__SWIG_0(long handle, IDorvirenUTF8 wrapper, String text) {
        StringBuilder value = get(handle);
        value.setLength(0);
        value.append(text);
    }

    static String IDorvirenUTF8_Ptrz(long handle, IDorvirenUTF8 wrapper) {
        StringBuilder value = get(handle);
        return value == null ? null : value.toString();
    }

    static int IDorvirenUTF8_SetURLParameter(long handle, IDorvirenUTF8 wrapper, String name, String parameter) {
        StringBuilder value = get(handle);
        String url = DorvirenUpnp.withParameter(value.toString(), name, parameter);
        value.setLength(0);
        value.append(url);
        return OK;
    }

    static long new_DorvirenVideoParams() {
        return newHandle(new VideoParams());
    }

    static long new_DorvirenVideoProperties() {
        return newHandle(new VideoProperties());
    }

    static long new_DorvirenVideoPropertiesFlags() {
        return newHandle(new byte[2]);
    }

    static void delete_DorvirenVideoParams(long handle) {
        VideoParams params = get(handle);
        handles.remove(params.propsHandle);
        handles.remove(handle);
    }

    static void delete_DorvirenVideoProperties(long handle) {
        handles.remove(handle);
    }

    static void delete_DorvirenVideoPropertiesFlags(long handle) {
        handles.remove(handle);
    }

    static void DorvirenVideoParams_props_set(long handle, DorvirenVideoParams wrapper, long propsHandle,
            DorvirenVideoProperties props) {
        VideoParams params = get(handle);
        VideoProperties value = get(propsHandle);
        params.props.aspectMode = value.aspectMode;
        params.props.flags = value.flags.clone();
    }

    static long DorvirenVideoParams_props_get(long handle, DorvirenVideoParams wrapper) {
        VideoParams params = get(handle);
        return params.propsHandle;
    }

    static void DorvirenVideoParams_disabled_set(long handle, DorvirenVideoParams wrapper, int disabled) {
        VideoParams params = get(handle);
        params.disabled = disabled;
    }

    static int DorvirenVideoParams_disabled_get(long handle, DorvirenVideoParams wrapper) {
        VideoParams params = get(handle);
        return params.disabled;
    }

    static int DorvirenVideoParams_native_SetSurfaceManager(long handle, DorvirenVideoParams wrapper, Object manager) {
        VideoParams params = get(handle);
        params.surfaceManager = manager;
        return OK;
    }

    static void DorvirenVideoParams_native_UpdateDeviceParams(long handle, DorvirenVideoParams wrapper, int w, int h) {
        VideoParams params = get(handle);
        params.width = w;
        params.height = h;
    }

    static void DorvirenVideoProperties_aspect_mode_set(long handle, DorvirenVideoProperties wrapper, int mode) {
        VideoProperties props = get(handle);
        props.aspectMode = mode;
    }

    static int DorvirenVideoProperties_aspect_mode_get(long handle, DorvirenVideoProperties wrapper) {
        VideoProperties props = get(handle);
        return props.aspectMode;
    }

    static void DorvirenVideoProperties_flags_set(long handle, DorvirenVideoProperties wrapper, long flagsHandle,
            DorvirenVideoPropertiesFlags flags) {
        VideoProperties props = get(handle);
        props.flags = DorvirenJNI.<byte[]>get(flagsHandle).clone();
    }

    static void DorvirenVideoPropertiesFlags_stats_layer_set(long handle, DorvirenVideoPropertiesFlags wrapper, byte v) {
        DorvirenJNI.<byte[]>get(handle)[0] = v;
    }

    static void DorvirenVideoPropertiesFlags_auto_target_set(long handle, DorvirenVideoPropertiesFlags wrapper, byte v) {
        DorvirenJNI.<byte[]>get(handle)[1] = v;
    }

    static long IDorvirenOption_SWIGUpcast(long p) { return p; }
    static long IDorvirenConfig_SWIGUpcast(long p) { return p; }
    static long IDorvirenVFS_SWIGUpcast(long p) { return p; }
    static long IDorvirenMetapool_SWIGUpcast(long p) { return p; }
    static long IDorvirenUTF8_SWIGUpcast(long p) { return p; }
    static long IDorvirenBlob_SWIGUpcast(long p) { return p; }
    static long IDorvirenEventQueue_SWIGUpcast(long p) { return p; }

    // reached by no job of the app: defaults
    static int DorvirenFrame_cx_get(Object... a) { return 0; }
    static void DorvirenFrame_cx_set(Object... a) { }
    static int DorvirenFrame_cy_get(Object... a) { return 0; }
    static void DorvirenFrame_cy_set(Object... a) { }
    static int DorvirenFrame_nstride_get(Object... a) { return 0; }
    static void DorvirenFrame_nstride_set(Object... a) { }
    static int DorvirenFrame_subtype_get(Object... a) { return 0; }
    static void DorvirenFrame_subtype_set(Object... a) { }
    static int DorvirenGraphParams_hide_queue_messages_get(Object... a) { return 0; }
    static void DorvirenGraphParams_hide_queue_messages_set(Object... a) { }
    static int DorvirenGraphParams_mode_server_get(Object... a) { return 0; }
    static void DorvirenGraphParams_mode_server_set(Object... a) { }
    static int DorvirenGraphParams_null_renderers_get(Object... a) { return 0; }
    static void DorvirenGraphParams_null_renderers_set(Object... a) { }
    static String DorvirenGraphStatus_audio_codec_get(Object... a) { return null; }
    static int DorvirenGraphStatus_getAudioBits(Object... a) { return 0; }
    static int DorvirenGraphStatus_getAudioByterate(Object... a) { return 0; }
    static int DorvirenGraphStatus_getAudioChannelconfig(Object... a) { return 0; }
    static int DorvirenGraphStatus_getAudioChannels(Object... a) { return 0; }
    static int DorvirenGraphStatus_getAudioExists(Object... a) { return 0; }
    static int DorvirenGraphStatus_getAudioSamplerate(Object... a) { return 0; }
    static int DorvirenGraphStatus_getDriftAudioMs(Object... a) { return 0; }
    static int DorvirenGraphStatus_getDriftClockMs(Object... a) { return 0; }
    static int DorvirenGraphStatus_getGraphAlive(Object... a) { return 0; }
    static int DorvirenGraphStatus_getGraphAudioQueued(Object... a) { return 0; }
    static int DorvirenGraphStatus_getGraphClients(Object... a) { return 0; }
    static int DorvirenGraphStatus_getGraphSpeed(Object... a) { return 0; }
    static int DorvirenGraphStatus_getGraphTotalQueued(Object... a) { return 0; }
    static int DorvirenGraphStatus_getGraphVideoQueued(Object... a) { return 0; }
    static int DorvirenGraphStatus_getParseBytes(Object... a) { return 0; }
    static int DorvirenGraphStatus_getParseErrorPackets(Object... a) { return 0; }
    static int DorvirenGraphStatus_getParseExists(Object... a) { return 0; }
    static int DorvirenGraphStatus_getParsePackets(Object... a) { return 0; }
    static int DorvirenGraphStatus_getVideoByterate(Object... a) { return 0; }
    static int DorvirenGraphStatus_getVideoCx(Object... a) { return 0; }
    static int DorvirenGraphStatus_getVideoCy(Object... a) { return 0; }
    static int DorvirenGraphStatus_getVideoExists(Object... a) { return 0; }
    static int DorvirenGraphStatus_getVideoFramerate(Object... a) { return 0; }
    static int DorvirenGraphStatus_getVideoHwDecode(Object... a) { return 0; }
    static int DorvirenGraphStatus_getVideoInterlaced(Object... a) { return 0; }
    static int DorvirenGraphStatus_getVideoQuality(Object... a) { return 0; }
    static String DorvirenGraphStatus_video_codec_get(Object... a) { return null; }
    static int DorvirenImageFormat_alpha_get(Object... a) { return 0; }
    static void DorvirenImageFormat_alpha_set(Object... a) { }
    static long DorvirenImageFormat_aspect_get(Object... a) { return 0; }
    static void DorvirenImageFormat_aspect_set(Object... a) { }
    static int DorvirenImageFormat_quality_get(Object... a) { return 0; }
    static void DorvirenImageFormat_quality_set(Object... a) { }
    static long DorvirenImageFormat_size_get(Object... a) { return 0; }
    static void DorvirenImageFormat_size_set(Object... a) { }
    static int DorvirenImageFormat_subtype_get(Object... a) { return 0; }
    static void DorvirenImageFormat_subtype_set(Object... a) { }
    static String DorvirenMMFieldMap_id_get(Object... a) { return null; }
    static String DorvirenMMFieldMap_metaname_get(Object... a) { return null; }
    static int DorvirenMMIndexingEvent_flags_get(Object... a) { return 0; }
    static int DorvirenMMIndexingEvent_indexing_pass_id_get(Object... a) { return 0; }
    static long DorvirenMMIndexingEvent_node_id_get(Object... a) { return 0; }
    static long DorvirenMMIndexingEvent_ppool_get(Object... a) { return 0; }
    static int[] DorvirenMMIndexingEvent_reserved_get(Object... a) { return null; }
    static long DorvirenMMNodeAttributes_id_get(Object... a) { return 0; }
    static int[] DorvirenMMNodeEvent_d_get(Object... a) { return null; }
    static int DorvirenMMNodeEvent_event_code_get(Object... a) { return 0; }
    static int[] DorvirenMMNodeEvent_getFields(Object... a) { return null; }
    static long DorvirenMMNodeEvent_node_id_get(Object... a) { return 0; }
    static long DorvirenMMNodeEvent_ppool_get(Object... a) { return 0; }
    static int[] DorvirenMMNodeEvent_reserved_get(Object... a) { return null; }
    static int[] DorvirenMMVolumeEvent_d_get(Object... a) { return null; }
    static int DorvirenMMVolumeEvent_event_code_get(Object... a) { return 0; }
    static int[] DorvirenMMVolumeEvent_reserved_get(Object... a) { return null; }
    static long DorvirenMMVolumeEvent_volume_id_get(Object... a) { return 0; }
    static long DorvirenMediaFormat_getAudio(Object... a) { return 0; }
    static long DorvirenMediaFormat_getVideo(Object... a) { return 0; }
    static void DorvirenMediaFormat_setAudio(Object... a) { }
    static void DorvirenMediaFormat_setVideo(Object... a) { }
    static int DorvirenMediaFormat_type_get(Object... a) { return 0; }
    static void DorvirenMediaFormat_type_set(Object... a) { }
    static int DorvirenMediaInfo_encrypted_get(Object... a) { return 0; }
    static void DorvirenMediaInfo_encrypted_set(Object... a) { }
    static int DorvirenMediaInfo_num_dvdvr_programs_get(Object... a) { return 0; }
    static void DorvirenMediaInfo_num_dvdvr_programs_set(Object... a) { }
    static int DorvirenMediaInfo_num_titles_get(Object... a) { return 0; }
    static void DorvirenMediaInfo_num_titles_set(Object... a) { }
    static int DorvirenMediaLang_code_get(Object... a) { return 0; }
    static void DorvirenMediaLang_code_set(Object... a) { }
    static int DorvirenMediaLang_extn_get(Object... a) { return 0; }
    static void DorvirenMediaLang_extn_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_capture_format_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_capture_format_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_chunked_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_chunked_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_decoding_time_stamps_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_decoding_time_stamps_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_display_mode_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_display_mode_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_interlaced_get(Object... a) { return 0; }
    static byte DorvirenVideoFormatFlags_interlaced_sequence_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_interlaced_sequence_set(Object... a) { }
    static void DorvirenVideoFormatFlags_interlaced_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_level_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_level_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_low_latency_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_low_latency_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_luma_key_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_luma_key_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_lumakey_used_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_lumakey_used_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_mixer_coordinates_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_mixer_coordinates_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_navigator_aspect_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_navigator_aspect_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_overscan_cropping_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_overscan_cropping_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_pip_scale_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_pip_scale_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_profile_get(Object... a) { return 0; }
    static byte DorvirenVideoFormatFlags_profile_level_valid_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_profile_level_valid_set(Object... a) { }
    static void DorvirenVideoFormatFlags_profile_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_reserved_bits_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_reserved_bits_set(Object... a) { }
    static byte[] DorvirenVideoFormatFlags_reserved_get(Object... a) { return null; }
    static void DorvirenVideoFormatFlags_reserved_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_rotation_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_rotation_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_stereo_mode_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_stereo_mode_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_still_image_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_still_image_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_topfieldfirst_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_topfieldfirst_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_view_count_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_view_count_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_view_index_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_view_index_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_viewport_coordinates_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_viewport_coordinates_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_yuv_matrix_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_yuv_matrix_set(Object... a) { }
    static byte DorvirenVideoFormatFlags_yuv_range_get(Object... a) { return 0; }
    static void DorvirenVideoFormatFlags_yuv_range_set(Object... a) { }
    static int DorvirenVideoParams_crc32_get(Object... a) { return 0; }
    static void DorvirenVideoParams_crc32_set(Object... a) { }
    static String DorvirenVideoParams_device_name_get(Object... a) { return null; }
    static void DorvirenVideoParams_device_name_set(Object... a) { }
    static int DorvirenVideoParams_device_number_get(Object... a) { return 0; }
    static void DorvirenVideoParams_device_number_set(Object... a) { }
    static void DorvirenVideoParams_native_ClearClone(Object... a) { }
    static void DorvirenVideoParams_native_ClearEgl(Object... a) { }
    static void DorvirenVideoParams_native_ClearSurface(Object... a) { }
    static int DorvirenVideoParams_native_GetMaxClones(Object... a) { return 0; }
    static void DorvirenVideoParams_native_MoveClone(Object... a) { }
    static void DorvirenVideoParams_native_RemoveClone(Object... a) { }
    static int DorvirenVideoParams_native_SaveNativeClone(Object... a) { return 0; }
    static int DorvirenVideoParams_native_SaveNativeEgl(Object... a) { return 0; }
    static int DorvirenVideoParams_native_SetSurface(Object... a) { return 0; }
    static byte DorvirenVideoPropertiesFlags_auto_target_get(Object... a) { return 0; }
    static byte DorvirenVideoPropertiesFlags_disable_cropping_get(Object... a) { return 0; }
    static void DorvirenVideoPropertiesFlags_disable_cropping_set(Object... a) { }
    static byte DorvirenVideoPropertiesFlags_disable_overscan_get(Object... a) { return 0; }
    static void DorvirenVideoPropertiesFlags_disable_overscan_set(Object... a) { }
    static byte DorvirenVideoPropertiesFlags_disable_upscaling_get(Object... a) { return 0; }
    static void DorvirenVideoPropertiesFlags_disable_upscaling_set(Object... a) { }
    static byte DorvirenVideoPropertiesFlags_relative_source_get(Object... a) { return 0; }
    static void DorvirenVideoPropertiesFlags_relative_source_set(Object... a) { }
    static byte[] DorvirenVideoPropertiesFlags_reserved_get(Object... a) { return null; }
    static void DorvirenVideoPropertiesFlags_reserved_set(Object... a) { }
    static byte DorvirenVideoPropertiesFlags_stats_layer_get(Object... a) { return 0; }
    static String DorvirenVideoProperties_device_params_get(Object... a) { return null; }
    static void DorvirenVideoProperties_device_params_set(Object... a) { }
    static long DorvirenVideoProperties_flags_get(Object... a) { return 0; }
    static int DorvirenVideoProperties_quality_limit_get(Object... a) { return 0; }
    static void DorvirenVideoProperties_quality_limit_set(Object... a) { }
    static int[] DorvirenVideoProperties_reserved_get(Object... a) { return null; }
    static void DorvirenVideoProperties_reserved_set(Object... a) { }
    static long DorvirenVideoProperties_source_get(Object... a) { return 0; }
    static void DorvirenVideoProperties_source_set(Object... a) { }
    static long DorvirenVideoProperties_target_get(Object... a) { return 0; }
    static void DorvirenVideoProperties_target_set(Object... a) { }
    static int DorvirenVideoProperties_zorder_get(Object... a) { return 0; }
    static void DorvirenVideoProperties_zorder_set(Object... a) { }
    static int DorvirenVideoQualityInfo_crc32_attributes_get(Object... a) { return 0; }
    static int DorvirenVideoQualityInfo_crc32_payload_get(Object... a) { return 0; }
    static long DorvirenVideoQualityInfo_decoded_samples_get(Object... a) { return 0; }
    static long DorvirenVideoQualityInfo_dropped_samples_get(Object... a) { return 0; }
    static long DorvirenVideoQualityInfo_late_samples_get(Object... a) { return 0; }
    static int IDorvirenAudioCodec_Drain(Object... a) { return 0; }
    static int IDorvirenAudioCodec_Flush(Object... a) { return 0; }
    static int IDorvirenAudioCodec_GetEncoderInfo(Object... a) { return 0; }
    static long IDorvirenAudioCodec_SWIGUpcast(long p) { return p; }
    static int IDorvirenAudioCodec_SetEncoderConfig(Object... a) { return 0; }
    static int IDorvirenAudioCodec_Write(Object... a) { return 0; }
    static long IDorvirenAudioCodec_getIid(Object... a) { return 0; }
    static int IDorvirenAudiobookPlayer_GetAudiobookSpeed(Object... a) { return 0; }
    static long IDorvirenAudiobookPlayer_SWIGUpcast(long p) { return p; }
    static int IDorvirenAudiobookPlayer_ScanBackwards(Object... a) { return 0; }
    static int IDorvirenAudiobookPlayer_ScanForward(Object... a) { return 0; }
    static int IDorvirenAudiobookPlayer_SetAudiobookSpeed(Object... a) { return 0; }
    static long IDorvirenAudiobookPlayer_getIid(Object... a) { return 0; }
    static int IDorvirenBlob_Assign(Object... a) { return 0; }
    static void IDorvirenBlob_Clear(Object... a) { }
    static int IDorvirenBlob_Crc32(Object... a) { return 0; }
    static int IDorvirenBlob_Load(Object... a) { return 0; }
    static long IDorvirenBlob_getIid(Object... a) { return 0; }
    static int IDorvirenConfig_DeletePrsEntry(Object... a) { return 0; }
    static int IDorvirenConfig_GetDefaultFolders(Object... a) { return 0; }
    static int IDorvirenConfig_SetLogLevel(Object... a) { return 0; }
    static int IDorvirenConfig_SetLog__SWIG_1(Object... a) { return 0; }
    static long IDorvirenConfig_getIid(Object... a) { return 0; }
    static int IDorvirenConfig_native_SetAssetManager(Object... a) { return 0; }
    static int IDorvirenControlPoint_Cancel(Object... a) { return 0; }
    static int IDorvirenControlPoint_ConnectTo(Object... a) { return 0; }
    static int IDorvirenControlPoint_Enable(Object... a) { return 0; }
    static int IDorvirenControlPoint_GetPlaylist(Object... a) { return 0; }
    static int IDorvirenControlPoint_GetRendererCaps(Object... a) { return 0; }
    static int IDorvirenControlPoint_GetRendererType(Object... a) { return 0; }
    static int IDorvirenControlPoint_IsPlayable(Object... a) { return 0; }
    static long IDorvirenControlPoint_SWIGUpcast(long p) { return p; }
    static long IDorvirenControlPoint_getIid(Object... a) { return 0; }
    static int IDorvirenDataPort_Cancel(Object... a) { return 0; }
    static int IDorvirenDataPort_Close(Object... a) { return 0; }
    static int IDorvirenDataPort_Enable(Object... a) { return 0; }
    static int IDorvirenDataPort_Open(Object... a) { return 0; }
    static int IDorvirenDataPort_Read(Object... a) { return 0; }
    static long IDorvirenDataPort_SWIGUpcast(long p) { return p; }
    static int IDorvirenDataPort_Write(Object... a) { return 0; }
    static long IDorvirenDataPort_getIid(Object... a) { return 0; }
    static int IDorvirenEventQueue_Post(Object... a) { return 0; }
    static int IDorvirenEventQueue_Read(Object... a) { return 0; }
    static int IDorvirenEventQueue_ReadCancel(Object... a) { return 0; }
    static int IDorvirenEventQueue_ReadEnable(Object... a) { return 0; }
    static int IDorvirenEventQueue_RemoveAll(Object... a) { return 0; }
    static long IDorvirenEventQueue_getIid(Object... a) { return 0; }
    static int IDorvirenFile_Cancel(Object... a) { return 0; }
    static int IDorvirenFile_Close(Object... a) { return 0; }
    static int IDorvirenFile_Enable(Object... a) { return 0; }
    static int IDorvirenFile_Flush(Object... a) { return 0; }
    static int IDorvirenFile_GetCacheHints(Object... a) { return 0; }
    static int IDorvirenFile_GetCaps(Object... a) { return 0; }
    static String IDorvirenFile_GetContentType(Object... a) { return null; }
    static int IDorvirenFile_GetDuration(Object... a) { return 0; }
    static long IDorvirenFile_GetSize(Object... a) { return 0; }
    static int IDorvirenFile_GetType(Object... a) { return 0; }
    static String IDorvirenFile_GetURL(Object... a) { return null; }
    static int IDorvirenFile_Open(Object... a) { return 0; }
    static int IDorvirenFile_Read(Object... a) { return 0; }
    static int IDorvirenFile_Reconnect(Object... a) { return 0; }
    static long IDorvirenFile_SWIGUpcast(long p) { return p; }
    static int IDorvirenFile_SetSize(Object... a) { return 0; }
    static int IDorvirenFile_WakeDevice(Object... a) { return 0; }
    static int IDorvirenFile_Write(Object... a) { return 0; }
    static long IDorvirenFile_getIid(Object... a) { return 0; }
    static int IDorvirenLiveStream_Drain(Object... a) { return 0; }
    static int IDorvirenLiveStream_Flush(Object... a) { return 0; }
    static long IDorvirenLiveStream_SWIGUpcast(long p) { return p; }
    static int IDorvirenLiveStream_SignalServiceChange(Object... a) { return 0; }
    static int IDorvirenLiveStream_Write(Object... a) { return 0; }
    static int IDorvirenLiveStream_WriteDiscontinuity(Object... a) { return 0; }
    static int IDorvirenLiveStream_WriteFormatChange(Object... a) { return 0; }
    static int IDorvirenLiveStream_WriteMetadata(Object... a) { return 0; }
    static long IDorvirenLiveStream_getIid(Object... a) { return 0; }
    static int IDorvirenLogAppender_Close(Object... a) { return 0; }
    static int IDorvirenLogAppender_Open__SWIG_0(Object... a) { return 0; }
    static int IDorvirenLogAppender_Open__SWIG_1(Object... a) { return 0; }
    static long IDorvirenLogAppender_SWIGUpcast(long p) { return p; }
    static int IDorvirenLogAppender_SetLayout(Object... a) { return 0; }
    static int IDorvirenLogAppender_SetLevel__SWIG_0(Object... a) { return 0; }
    static int IDorvirenLogAppender_SetLevel__SWIG_1(Object... a) { return 0; }
    static long IDorvirenLogAppender_getIid(Object... a) { return 0; }
    static int IDorvirenLogConfig_GetMDC(Object... a) { return 0; }
    static int IDorvirenLogConfig_GetZoneID(Object... a) { return 0; }
    static int IDorvirenLogConfig_LogMessage(Object... a) { return 0; }
    static long IDorvirenLogConfig_SWIGUpcast(long p) { return p; }
    static int IDorvirenLogConfig_SetMDC(Object... a) { return 0; }
    static int IDorvirenLogConfig_SetZoneID(Object... a) { return 0; }
    static long IDorvirenLogConfig_getIid(Object... a) { return 0; }
    static int IDorvirenLog_Read(Object... a) { return 0; }
    static int IDorvirenLog_ReadCancel(Object... a) { return 0; }
    static long IDorvirenLog_SWIGUpcast(long p) { return p; }
    static int IDorvirenLog_SetLogLevel(Object... a) { return 0; }
    static long IDorvirenLog_getIid(Object... a) { return 0; }
    static int IDorvirenLogger_Message__SWIG_0(Object... a) { return 0; }
    static int IDorvirenLogger_Message__SWIG_1(Object... a) { return 0; }
    static long IDorvirenLogger_SWIGUpcast(long p) { return p; }
    static long IDorvirenLogger_getIid(Object... a) { return 0; }
    static int IDorvirenMM_AddIndexedVolume(Object... a) { return 0; }
    static int IDorvirenMM_AddVirtualFile(Object... a) { return 0; }
    static int IDorvirenMM_AddVirtualFolder(Object... a) { return 0; }
    static int IDorvirenMM_AddVirtualVolume(Object... a) { return 0; }
    static int IDorvirenMM_AddVolumeGroup(Object... a) { return 0; }
    static int IDorvirenMM_BrowseDirectChildren(Object... a) { return 0; }
    static int IDorvirenMM_BrowseMetadata(Object... a) { return 0; }
    static int IDorvirenMM_Cancel(Object... a) { return 0; }
    static int IDorvirenMM_ConnectToServer(Object... a) { return 0; }
    static int IDorvirenMM_CreateServer(Object... a) { return 0; }
    static int IDorvirenMM_CreateVirtualFileServer__SWIG_0(Object... a) { return 0; }
    static int IDorvirenMM_CreateVirtualFileServer__SWIG_1(Object... a) { return 0; }
    static int IDorvirenMM_DismountVolume(Object... a) { return 0; }
    static int IDorvirenMM_DismountVolumes(Object... a) { return 0; }
    static int IDorvirenMM_EditNode(Object... a) { return 0; }
    static int IDorvirenMM_Enable(Object... a) { return 0; }
    static int IDorvirenMM_GetCachedRevision(Object... a) { return 0; }
    static int IDorvirenMM_GetFieldMap(Object... a) { return 0; }
    static int IDorvirenMM_GetHierarchyNodes(Object... a) { return 0; }
    static int IDorvirenMM_GetOption(Object... a) { return 0; }
    static int IDorvirenMM_GetParentNodes(Object... a) { return 0; }
    static int IDorvirenMM_GetServerURL(Object... a) { return 0; }
    static int IDorvirenMM_MountVolume(Object... a) { return 0; }
    static int IDorvirenMM_MountVolumes(Object... a) { return 0; }
    static int IDorvirenMM_PauseVolumeIndexer(Object... a) { return 0; }
    static int IDorvirenMM_RegisterMetadataHandler(Object... a) { return 0; }
    static int IDorvirenMM_RegisterQueryHandler(Object... a) { return 0; }
    static int IDorvirenMM_ReindexVolume(Object... a) { return 0; }
    static int IDorvirenMM_ReindexVolumes(Object... a) { return 0; }
    static int IDorvirenMM_RemoveNode(Object... a) { return 0; }
    static long IDorvirenMM_SWIGUpcast(long p) { return p; }
    static int IDorvirenMM_Search(Object... a) { return 0; }
    static int IDorvirenMM_SetCachedRevision(Object... a) { return 0; }
    static int IDorvirenMM_SetOption(Object... a) { return 0; }
    static int IDorvirenMM_StartIndexingEvents(Object... a) { return 0; }
    static int IDorvirenMM_StartNodeEvents(Object... a) { return 0; }
    static int IDorvirenMM_StartVolumeEvents(Object... a) { return 0; }
    static int IDorvirenMM_StopIndexingEvents(Object... a) { return 0; }
    static int IDorvirenMM_StopNodeEvents(Object... a) { return 0; }
    static int IDorvirenMM_StopVolumeEvents(Object... a) { return 0; }
    static int IDorvirenMM_UnregisterMetadataHandler(Object... a) { return 0; }
    static int IDorvirenMM_UnregisterQueryHandler(Object... a) { return 0; }
    static int IDorvirenMM_dispose_callbackHelper(Object... a) { return 0; }
    static long IDorvirenMM_getIid(Object... a) { return 0; }
    static int IDorvirenMetapoolCursor_GetNextItem(Object... a) { return 0; }
    static long IDorvirenMetapoolCursor_SWIGUpcast(long p) { return p; }
    static long IDorvirenMetapoolCursor_getIid(Object... a) { return 0; }
    static int IDorvirenMetapool_AddItem__SWIG_0(Object... a) { return 0; }
    static int IDorvirenMetapool_AddPool(Object... a) { return 0; }
    static int IDorvirenMetapool_AddText(Object... a) { return 0; }
    static int IDorvirenMetapool_AddUTF8__SWIG_0(Object... a) { return 0; }
    static int IDorvirenMetapool_AddUTF8__SWIG_1(Object... a) { return 0; }
    static int IDorvirenMetapool_AddUint32__SWIG_0(Object... a) { return 0; }
    static int IDorvirenMetapool_AddUint32__SWIG_1(Object... a) { return 0; }
    static int IDorvirenMetapool_AddUint64__SWIG_0(Object... a) { return 0; }
    static int IDorvirenMetapool_AddUint64__SWIG_1(Object... a) { return 0; }
    static int IDorvirenMetapool_Find__SWIG_0(Object... a) { return 0; }
    static int IDorvirenMetapool_Find__SWIG_1(Object... a) { return 0; }
    static int IDorvirenMetapool_GetCursor(Object... a) { return 0; }
    static int IDorvirenMetapool_Read(Object... a) { return 0; }
    static int IDorvirenMetapool_Refresh(Object... a) { return 0; }
    static int IDorvirenMetapool_RemoveAll(Object... a) { return 0; }
    static long IDorvirenMetapool_getIid(Object... a) { return 0; }
    static int IDorvirenMuxer_AddTrack(Object... a) { return 0; }
    static int IDorvirenMuxer_DeliverSample(Object... a) { return 0; }
    static int IDorvirenMuxer_Finalize(Object... a) { return 0; }
    static int IDorvirenMuxer_Initialize__SWIG_0(Object... a) { return 0; }
    static int IDorvirenMuxer_Initialize__SWIG_1(Object... a) { return 0; }
    static int IDorvirenMuxer_Initialize__SWIG_2(Object... a) { return 0; }
    static long IDorvirenMuxer_SWIGUpcast(long p) { return p; }
    static long IDorvirenMuxer_getIid(Object... a) { return 0; }
    static int IDorvirenOption_GetOption(Object... a) { return 0; }
    static int IDorvirenOption_GetOptionBlob(Object... a) { return 0; }
    static int IDorvirenOption_GetOptionEnum(Object... a) { return 0; }
    static int IDorvirenOption_GetOptionFlag(Object... a) { return 0; }
    static int IDorvirenOption_GetOptionID(Object... a) { return 0; }
    static int IDorvirenOption_GetOptionType(Object... a) { return 0; }
    static int IDorvirenOption_LoadOptions(Object... a) { return 0; }
    static int IDorvirenOption_ResetOptions(Object... a) { return 0; }
    static int IDorvirenOption_SaveOptions(Object... a) { return 0; }
    static int IDorvirenOption_SetOptionBlob(Object... a) { return 0; }
    static long IDorvirenOption_getIid(Object... a) { return 0; }
    static int IDorvirenPainter_Paint(Object... a) { return 0; }
    static long IDorvirenPainter_SWIGUpcast(long p) { return p; }
    static long IDorvirenPainter_getIid(Object... a) { return 0; }
    static int IDorvirenTrackCopier_DisableCopier(Object... a) { return 0; }
    static int IDorvirenTrackCopier_EnableCopier(Object... a) { return 0; }
    static int IDorvirenTrackCopier_GetCopierStatus(Object... a) { return 0; }
    static int IDorvirenTrackCopier_GetTrackCopierStatus(Object... a) { return 0; }
    static int IDorvirenTrackCopier_ResetCopier(Object... a) { return 0; }
    static long IDorvirenTrackCopier_SWIGUpcast(long p) { return p; }
    static int IDorvirenTrackCopier_SetCopierSourceID(Object... a) { return 0; }
    static int IDorvirenTrackCopier_SetCopierTarget(Object... a) { return 0; }
    static int IDorvirenTrackCopier_SetCopierTimeEventsInterval(Object... a) { return 0; }
    static int IDorvirenTrackCopier_SetCopierTrackFormat(Object... a) { return 0; }
    static int IDorvirenTrackCopier_SetCopierTrackTarget(Object... a) { return 0; }
    static long IDorvirenTrackCopier_getIid(Object... a) { return 0; }
    static long IDorvirenTrackSelector_SWIGUpcast(long p) { return p; }
    static int IDorvirenTrackSelector_Select(Object... a) { return 0; }
    static int IDorvirenTrackSelector_SelectChild(Object... a) { return 0; }
    static long IDorvirenTrackSelector_getIid(Object... a) { return 0; }
    static String IDorvirenUTF8_Assign__SWIG_1(Object... a) { return null; }
    static int IDorvirenUTF8_Atoi(Object... a) { return 0; }
    static int IDorvirenUTF8_Atoi64(Object... a) { return 0; }
    static int IDorvirenUTF8_Bytes(Object... a) { return 0; }
    static int IDorvirenUTF8_Chars(Object... a) { return 0; }
    static void IDorvirenUTF8_Clear(Object... a) { }
    static int IDorvirenUTF8_Cmp(Object... a) { return 0; }
    static int IDorvirenUTF8_Cmpi(Object... a) { return 0; }
    static int IDorvirenUTF8_Cmpn(Object... a) { return 0; }
    static int IDorvirenUTF8_Cmpni(Object... a) { return 0; }
    static String IDorvirenUTF8_Format(Object... a) { return null; }
    static String IDorvirenUTF8_FormatMediaType(Object... a) { return null; }
    static int IDorvirenUTF8_GetURLParameter(Object... a) { return 0; }
    static String IDorvirenUTF8_Ptr(Object... a) { return null; }
    static long IDorvirenUTF8_getIid(Object... a) { return 0; }
    static int IDorvirenUnknown_QueryInterface(Object... a) { return 0; }
    static long IDorvirenUnknown_getIid(Object... a) { return 0; }
    static int IDorvirenVFS_Cancel(Object... a) { return 0; }
    static int IDorvirenVFS_Close(Object... a) { return 0; }
    static int IDorvirenVFS_Enable(Object... a) { return 0; }
    static int IDorvirenVFS_GetAudioStream(Object... a) { return 0; }
    static int IDorvirenVFS_GetChapterInfo(Object... a) { return 0; }
    static int IDorvirenVFS_GetMediaInfo(Object... a) { return 0; }
    static int IDorvirenVFS_GetSubpictureStream(Object... a) { return 0; }
    static int IDorvirenVFS_GetTitleInfo(Object... a) { return 0; }
    static int IDorvirenVFS_GetVideoStream(Object... a) { return 0; }
    static int IDorvirenVFS_OpenSource(Object... a) { return 0; }
    static int IDorvirenVFS_SetThumbFormat(Object... a) { return 0; }
    static int IDorvirenVFS_SetThumbQuality(Object... a) { return 0; }
    static int IDorvirenVFS_Watch__SWIG_0(Object... a) { return 0; }
    static long IDorvirenVFS_getIid(Object... a) { return 0; }
    static int IDorvirenWindowBitmap_Assign(Object... a) { return 0; }
    static int IDorvirenWindowBitmap_AssignImage(Object... a) { return 0; }
    static int IDorvirenWindowBitmap_AssignUpdate(Object... a) { return 0; }
    static int IDorvirenWindowBitmap_DrawBitmap__SWIG_0(Object... a) { return 0; }
    static int IDorvirenWindowBitmap_DrawBitmap__SWIG_1(Object... a) { return 0; }
    static int IDorvirenWindowBitmap_DrawRect(Object... a) { return 0; }
    static int IDorvirenWindowBitmap_DrawString(Object... a) { return 0; }
    static int IDorvirenWindowBitmap_GetSize(Object... a) { return 0; }
    static int IDorvirenWindowBitmap_Premultiply(Object... a) { return 0; }
    static int IDorvirenWindowBitmap_Resize(Object... a) { return 0; }
    static long IDorvirenWindowBitmap_SWIGUpcast(long p) { return p; }
    static int IDorvirenWindowBitmap_SaveImage(Object... a) { return 0; }
    static long IDorvirenWindowBitmap_getIid(Object... a) { return 0; }
    static long IDorvirenWindowOverlay_SWIGUpcast(long p) { return p; }
    static int IDorvirenWindowOverlay_SetCropping(Object... a) { return 0; }
    static int IDorvirenWindowOverlay_SetScaling(Object... a) { return 0; }
    static int IDorvirenWindowOverlay_SetVisible(Object... a) { return 0; }
    static int IDorvirenWindowOverlay_Sync(Object... a) { return 0; }
    static long IDorvirenWindowOverlay_getIid(Object... a) { return 0; }
    static int IDorvirenWindow_GetCaps(Object... a) { return 0; }
    static int IDorvirenWindow_GetClientRect(Object... a) { return 0; }
    static int IDorvirenWindow_GetDeviceName(Object... a) { return 0; }
    static int IDorvirenWindow_GetWindowDeviceName(Object... a) { return 0; }
    static int IDorvirenWindow_InitBitmap(Object... a) { return 0; }
    static int IDorvirenWindow_InitOverlay(Object... a) { return 0; }
    static long IDorvirenWindow_SWIGUpcast(long p) { return p; }
    static int IDorvirenWindow_SetEventQueue(Object... a) { return 0; }
    static int IDorvirenWindow_SetEventSourceID(Object... a) { return 0; }
    static int IDorvirenWindow_SetFullscreen(Object... a) { return 0; }
    static int IDorvirenWindow_SetScreenSaver(Object... a) { return 0; }
    static int IDorvirenWindow_SetWindowPos(Object... a) { return 0; }
    static long IDorvirenWindow_getIid(Object... a) { return 0; }
    static void delete_DorvirenFrame(Object... a) { }
    static void delete_DorvirenGraphParams(Object... a) { }
    static void delete_DorvirenGraphStatus(Object... a) { }
    static void delete_DorvirenImageFormat(Object... a) { }
    static void delete_DorvirenMMFieldMap(Object... a) { }
    static void delete_DorvirenMMIndexingEvent(Object... a) { }
    static void delete_DorvirenMMNodeAttributes(Object... a) { }
    static void delete_DorvirenMMNodeEvent(Object... a) { }
    static void delete_DorvirenMMVolumeEvent(Object... a) { }
    static void delete_DorvirenMediaFormat(Object... a) { }
    static void delete_DorvirenMediaInfo(Object... a) { }
    static void delete_DorvirenMediaLang(Object... a) { }
    static void delete_DorvirenVideoFormatFlags(Object... a) { }
    static void delete_DorvirenVideoQualityInfo(Object... a) { }
    static long new_DorvirenFrame(Object... a) { return 0; }
    static long new_DorvirenGraphParams(Object... a) { return 0; }
    static long new_DorvirenGraphStatus(Object... a) { return 0; }
    static long new_DorvirenImageFormat(Object... a) { return 0; }
    static long new_DorvirenMMFieldMap(Object... a) { return 0; }
    static long new_DorvirenMMIndexingEvent(Object... a) { return 0; }
    static long new_DorvirenMMNodeAttributes(Object... a) { return 0; }
    static long new_DorvirenMMNodeEvent(Object... a) { return 0; }
    static long new_DorvirenMMVolumeEvent(Object... a) { return 0; }
    static long new_DorvirenMediaFormat(Object... a) { return 0; }
    static long new_DorvirenMediaInfo(Object... a) { return 0; }
    static long new_DorvirenMediaLang(Object... a) { return 0; }
    static long new_DorvirenVideoFormatFlags(Object... a) { return 0; }
    static long new_DorvirenVideoQualityInfo(Object... a) { return 0; }
    static void setAssetManager(Object... a) { }
}
