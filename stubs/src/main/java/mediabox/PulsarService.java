/*
 * Part of the media server box stand-in (see MediaBox): the "Folk" device's indexing service. IndexingState lists
 * each USB disk as "disk,flag" (1 while the disk is being indexed, else 0), separated by spaces.
 */
package mediabox;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;

@UpnpService(serviceId = @UpnpServiceId(namespace = "parrot-com", value = "X_PulsarService"),
        serviceType = @UpnpServiceType(namespace = "parrot-com", value = "X_PulsarService", version = 1))
public class PulsarService {

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    private volatile String indexingState = "";

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "IndexingState"))
    public String getIndexingState() {
        return indexingState;
    }

    void setIndexingState(String state) {
        if (!state.equals(indexingState)) {
            indexingState = state;
            propertyChangeSupport.firePropertyChange("IndexingState", null, state);
        }
    }
}
