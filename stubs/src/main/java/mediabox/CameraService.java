/*
 * Part of the media server box stand-in (see MediaBox): the "Valse" device's camera service. Its settings start
 * from camera/camera.properties; the app changes them among the supported values. A recording copies the live
 * stream file (camera/live.ts) into camera/Videos/ when it stops.
 */
package mediabox;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;
import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import org.jupnp.model.action.ActionException;
import org.jupnp.model.types.ErrorCode;

@UpnpService(serviceId = @UpnpServiceId(namespace = "parrot-com", value = "X_ValseService"),
        serviceType = @UpnpServiceType(namespace = "parrot-com", value = "X_ValseService", version = 1))
@UpnpStateVariables(@UpnpStateVariable(name = "A_ARG_TYPE_Camera", datatype = "string", sendEvents = false))
public class CameraService {

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final MediaBox box;
    private final String modes;
    volatile String name = "";

    @UpnpStateVariable(sendEvents = true, defaultValue = "idle")
    volatile String recordingState = "idle";
    @UpnpStateVariable(sendEvents = true, defaultValue = "0")
    volatile int availableSpace;
    @UpnpStateVariable(sendEvents = true, defaultValue = "0")
    volatile int batteryLevel;
    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    volatile String supportedVideoFps;
    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    volatile String supportedVideoResolution;
    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    volatile String videoFps;
    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    volatile String videoResolution;
    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    volatile String videoMode;

    CameraService(MediaBox box, Properties settings) {
        this.box = box;
        supportedVideoFps = settings.getProperty("fpsList", "24,30,60,120");
        supportedVideoResolution = settings.getProperty("resolutionList", "720p,1080p,1440p");
        modes = settings.getProperty("modeList", "HD Video,Tall,Slow-Mo,Timelapse");
        videoFps = settings.getProperty("fps", "30");
        videoResolution = settings.getProperty("resolution", "1080p");
        videoMode = settings.getProperty("mode", "HD Video");
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    /** What the camera reports of itself: its name, battery level (%) and free space (KB). */
    void report(String name, int battery, int space) {
        this.name = name;
        if (battery != batteryLevel || space != availableSpace) {
            batteryLevel = battery;
            availableSpace = space;
            propertyChangeSupport.firePropertyChange("BatteryLevel,AvailableSpace", null, name);
        }
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "Result", stateVariable = "VideoFps"))
    public String getVideoFps() {
        return videoFps;
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "Result", stateVariable = "VideoResolution"))
    public String getVideoResolution() {
        return videoResolution;
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "Result", stateVariable = "VideoMode"))
    public String getVideoMode() {
        return videoMode;
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "Result", stateVariable = "SupportedVideoFps"))
    public String getSupportedVideoFps() {
        return supportedVideoFps;
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "Result", stateVariable = "SupportedVideoResolution"))
    public String getSupportedVideoResolution() {
        return supportedVideoResolution;
    }

    @UpnpAction
    public void setVideoFps(@UpnpInputArgument(name = "Value", stateVariable = "VideoFps") String value)
            throws ActionException {
        videoFps = check(value, supportedVideoFps);
        propertyChangeSupport.firePropertyChange("VideoFps", null, value);
    }

    @UpnpAction
    public void setVideoResolution(@UpnpInputArgument(name = "Value", stateVariable = "VideoResolution") String value)
            throws ActionException {
        videoResolution = check(value, supportedVideoResolution);
        propertyChangeSupport.firePropertyChange("VideoResolution", null, value);
    }

    @UpnpAction
    public void setVideoMode(@UpnpInputArgument(name = "Value", stateVariable = "VideoMode") String value)
            throws ActionException {
        videoMode = check(value, modes);
        propertyChangeSupport.firePropertyChange("VideoMode", null, value);
    }

    @UpnpAction
    public void startRecording(@UpnpInputArgument(name = "camera", stateVariable = "A_ARG_TYPE_Camera") String camera)
            throws ActionException {
        checkCamera(camera);
        recordingState = "recording";
        propertyChangeSupport.firePropertyChange("RecordingState", null, recordingState);
    }

    @UpnpAction
    public void stopRecording(@UpnpInputArgument(name = "camera", stateVariable = "A_ARG_TYPE_Camera") String camera)
            throws ActionException {
        checkCamera(camera);
        if (!recordingState.equals("recording"))
            return;
        File videos = new File(box.folder, "camera/Videos");
        File live = new File(box.folder, "camera/live.ts");
        File video = new File(videos, new SimpleDateFormat("'REC_'yyyyMMdd_HHmmss'.ts'").format(new Date()));
        try {
            Files.createDirectories(videos.toPath());
            if (live.isFile())
                Files.copy(live.toPath(), video.toPath());
            else
                Files.write(video.toPath(), new byte[0]);
        } catch (Exception e) {
            throw new ActionException(ErrorCode.ACTION_FAILED, "Could not save the recording: " + e);
        } finally {
            recordingState = "idle";
            propertyChangeSupport.firePropertyChange("RecordingState", null, recordingState);
        }
        box.refreshSoon();
    }

    /** The camera is named by the id of its content root. */
    private void checkCamera(String camera) throws ActionException {
        if (!new File(box.folder, "camera").isDirectory() || !MediaBox.CAMERA_ROOT.equals(camera))
            throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "No camera " + camera);
    }

    private static String check(String value, String supported) throws ActionException {
        if (!Arrays.asList(supported.split(",")).contains(value))
            throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, value + " is not one of " + supported);
        return value;
    }
}
