/*
 * Part of the media server box stand-in (see MediaBox): the "Multimedia settings" device's Settings:1 service.
 * Whether the TV and the Wi-Fi camera are enabled comes from box.properties; a Wi-Fi passphrase that the app sets
 * is checked (WPA2: 8 to 63 characters), kept and logged.
 */
package mediabox;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.model.action.ActionException;
import org.jupnp.model.types.ErrorCode;
import org.slf4j.LoggerFactory;

@UpnpService(serviceId = @UpnpServiceId("Settings"), serviceType = @UpnpServiceType(value = "Settings", version = 1))
public class SettingsService {

    @UpnpStateVariable(sendEvents = false)
    volatile boolean tvEnable;

    @UpnpStateVariable(sendEvents = false)
    volatile boolean wifiCameraEnable;

    @UpnpStateVariable(name = "A_ARG_TYPE_WifiPassphrase", sendEvents = false)
    volatile String wifiPassphrase;

    @UpnpAction(out = @UpnpOutputArgument(name = "TvEnable"))
    public boolean getTvEnable() {
        return tvEnable;
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "WifiCameraEnable"))
    public boolean getWifiCameraEnable() {
        return wifiCameraEnable;
    }

    @UpnpAction
    public void setWifiPassphrase(@UpnpInputArgument(name = "wifiPassphrase",
            stateVariable = "A_ARG_TYPE_WifiPassphrase") String passphrase) throws ActionException {
        if (passphrase == null || passphrase.length() < 8 || passphrase.length() > 63)
            throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "A passphrase has 8 to 63 characters");
        wifiPassphrase = passphrase;
        LoggerFactory.getLogger(SettingsService.class).info("Wi-Fi passphrase set to {}", passphrase);
    }
}
