/*
 * Defines the callback contracts that browse, request, download and channel-list operations use to
 * return results, status and failures to callers, plus package-level action invocations for
 * recording. Each invocation class resolves its named action on the given service and fills in any
 * inputs. Running it through a control point is left to the code that creates it. Input errors are
 * logged rather than thrown, so a failed setInput still produces an invocation object.
 */
package com.galrebex.mediaserver.cling;

import java.util.List;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

import com.galrebex.mediaserver.utils.Logger;

public class ActionCallbacks {

    /* Public */

    public interface BrowseCallback {

        /**
         * Receives the parsed DIDL result of a browse. FolkModel.browse delivers it through the
         * main handler rather than on the jUPnP callback thread.
         */
        public void onReceived(final ActionInvocation invocation, final DIDLContent didl);

        public void onFailure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg);

        public void onStatus(final Browse.Status status);
    }

    public interface BrowseResourcesCallback {

        public void onResources(final List<String> urls);

        public void onFailure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg);

        public void onStatus(final Browse.Status status);
    }

    public interface BrowseItemsCallback {

        public void onItems(final List<Item> items);

        public void onFailure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg);

        public void onStatus(final Browse.Status status);
    }

    public interface RequestCallback {

        public void onDone();

        public void onFailure(final UpnpResponse operation, final String message);
    }

    public interface SimpleCallback {

        public void onCompleted();

        public void onFailure(final String message);
    }

    public interface ValueCallback {

        public void onFailure(final String reason);

        public void onValue(final Boolean returnValue);
    }

    public interface MessageCallback {

        public void onSuccess(final String msg);

        public void onFailure(final String msg);
    }

    public interface DownloadCallback {

        public void onDone();

        public void onError(final Exception exception);
    }


    public interface ChannelListCallback {

        public void onLoaded();

        public void onFailed();
    }

    /* Package */

    static class SetRecordingDeviceAction extends ActionInvocation {

        SetRecordingDeviceAction(final Service service, final Container recordingDevice) {
            // The action is looked up by name on this service, and the invocation is bound to it
            // before any input is set.
            super(service.getAction("SetRecordingDeviceId"));

            try {
                // The container's id becomes the RecordingDeviceId input. If setting it throws,
                // the error is only logged and the invocation keeps no value for that input.
                setInput("RecordingDeviceId", recordingDevice.getId());

            } catch (final Exception exception) {
                Logger.error(TAG, "Failed to set RecordingDeviceId -> " + recordingDevice.getId(), exception);
            }
        }

    }

    /* Private */

    private static final String TAG = "ClingActionCallbacks";

    static class StartRecordingAction extends ActionInvocation {

        StartRecordingAction(final Service service) {
            super(service.getAction("StartRecording"));

            try {
                // The duration is passed as the string "0". A failure here is logged, not
                // rethrown, so this constructor does not fail on it.
                setInput("RecordingDuration", "0");

            } catch (final Exception exception) {
                Logger.error(TAG, "Failed to set RecordingDuration (0)", exception);
            }

        }
    }

    static class StopRecordingAction extends ActionInvocation {

        StopRecordingAction(final Service service) {
            // StopRecording is given no inputs, so the invocation is used exactly as built.
            super(service.getAction("StopRecording"));
        }
    }
}
