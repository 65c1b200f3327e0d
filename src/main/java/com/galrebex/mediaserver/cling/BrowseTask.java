/*
 * Wraps jUPnP's ContentDirectory Browse so that creating a subclass instance runs the browse on
 * the given control point right away. Subclasses handle results by implementing Browse's
 * callbacks. The second constructor adds a filter, paging and sort criteria.
 */
package com.galrebex.mediaserver.cling;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.meta.Service;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.SortCriterion;

public abstract class BrowseTask extends Browse {

    /* Public */

    public BrowseTask(final ControlPoint controlPoint, final Service service, final String containerId, final BrowseFlag flag) {
        super(service, containerId, flag);

        setControlPoint(controlPoint);

        // run() is called from inside this constructor. The browse therefore executes while the
        // caller is still in new, and before a subclass's own field initializers have run.
        run();
    }

    public BrowseTask(final ControlPoint controlPoint, final Service service, final String containerId, final BrowseFlag flag, final String filter, final long firstResult, final Long maxResults, final SortCriterion... orderByCriteria) {
        super(service, containerId, flag, filter, firstResult, maxResults, orderByCriteria);

        setControlPoint(controlPoint);

        run();
    }
}
