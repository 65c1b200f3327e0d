/*
 * Part of the media server box stand-in (see MediaBox): the "RTV" device's tuner. MediaBox tunes it to the channel
 * that tv/tuner.properties names (else the first) when that file changes, and to the channel whose stream a host
 * asks for, as a box with one tuner does; the app can record the tuned channel onto a USB disk: the
 * channel's stream file is copied to usb/<RecordingDeviceId>/Recordings/ when the recording stops.
 */
package mediabox;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import org.jupnp.model.action.ActionException;
import org.jupnp.model.types.ErrorCode;

/**
 * Keeps the tuner's evented state, which MediaBox sets through tune and reads through clients. A
 * call to tune is skipped when its uri, name, channel, stream and clients all match the last call;
 * otherwise it fires one change event that names all six variables. startRecording only stores the
 * duration and status, and nothing in this class ends a recording when the duration runs out.
 * stopRecording copies the stream file and then asks the box to refresh.
 */
@UpnpService(serviceId = @UpnpServiceId(namespace = "parrot-com", value = "X_TunerConfigurationService"),
        serviceType = @UpnpServiceType(namespace = "parrot-com", value = "X_TunerConfigurationService", version = 1))
public class TunerService {

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final MediaBox box;
    private volatile File tunedStream;
    private String tuned;

    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    private volatile String recordingDeviceId = "";
    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    private volatile String country = "";
    @UpnpStateVariable(sendEvents = true, defaultValue = "DVB-T")
    private volatile String currentServiceStandard = "DVB-T";
    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    private volatile String tunedServiceName = "";
    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    private volatile String subtitleUserPreferredLanguage = "";
    @UpnpStateVariable(sendEvents = true)
    private volatile boolean videoMute;
    @UpnpStateVariable(sendEvents = true)
    private volatile boolean audioMute;
    @UpnpStateVariable(sendEvents = true)
    private volatile boolean isServiceTuned;
    @UpnpStateVariable(sendEvents = true)
    private volatile boolean isServiceLocked;
    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    private volatile String currentURI = "";
    @UpnpStateVariable(sendEvents = true, defaultValue = "0")
    private volatile int tunedProgramObjectId;
    @UpnpStateVariable(sendEvents = true, defaultValue = "1")
    private volatile int numberOfAntennas = 1;
    @UpnpStateVariable(sendEvents = true, defaultValue = "0")
    private volatile int recordingDuration;
    @UpnpStateVariable(sendEvents = true, defaultValue = "Normal")
    private volatile String tunerState = "Normal";
    @UpnpStateVariable(sendEvents = true, defaultValue = "RecordingOff")
    private volatile String recordingStatus = "RecordingOff";
    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    private volatile String currentServiceClients = "";

    TunerService(MediaBox box) {
        this.box = box;
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    /** Tunes to a channel (uri null: none); clients is the CSV of the hosts that watch it. */
    void tune(String uri, String name, int channel, File stream, String clients) {
        String state = uri + "|" + name + "|" + channel + "|" + stream + "|" + clients;
        if (state.equals(tuned))
            return;
        tuned = state;
        currentURI = uri == null ? "" : uri;
        tunedServiceName = uri == null ? "" : name;
        tunedProgramObjectId = channel;
        tunedStream = stream;
        isServiceTuned = isServiceLocked = uri != null;
        currentServiceClients = clients;
        propertyChangeSupport.firePropertyChange(
                "CurrentURI,TunedServiceName,TunedProgramObjectId,IsServiceTuned,IsServiceLocked,CurrentServiceClients",
                null, currentURI);
    }

    /** The hosts watching the channel (CSV) when the tuner is on it, else "". */
    String clients(int channel) {
        return isServiceTuned && tunedProgramObjectId == channel ? currentServiceClients : "";
    }

    @UpnpAction
    public void setRecordingDeviceId(@UpnpInputArgument(name = "RecordingDeviceId") String id) throws ActionException {
        if (!id.matches("\\w+") || !box.disk(id).isDirectory())
            throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "No disk " + id);
        recordingDeviceId = id;
        propertyChangeSupport.firePropertyChange("RecordingDeviceId", null, id);
    }

    @UpnpAction
    public void startRecording(@UpnpInputArgument(name = "RecordingDuration") int duration) throws ActionException {
        if (recordingDeviceId.isEmpty() || tunedStream == null)
            throw new ActionException(ErrorCode.ACTION_FAILED, "No recording disk or no tuned channel");
        recordingDuration = duration;
        recordingStatus = "RecordingOngoing";
        propertyChangeSupport.firePropertyChange("RecordingDuration,RecordingStatus", null, recordingStatus);
    }

    @UpnpAction
    public void stopRecording() throws ActionException {
        if (!recordingStatus.equals("RecordingOngoing"))
            return;
        File recordings = new File(box.disk(recordingDeviceId), "Recordings");
        String time = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(new Date());
        try {
            Files.createDirectories(recordings.toPath());
            Files.copy(tunedStream.toPath(), new File(recordings, tunedServiceName + " " + time + ".ts").toPath());
            recordingStatus = "RecordingOff";
        } catch (Exception e) {
            recordingStatus = "RecordingEndedByError";
        }
        propertyChangeSupport.firePropertyChange("RecordingStatus", null, recordingStatus);
        box.refreshSoon();
    }
}
