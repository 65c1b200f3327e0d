/*
 * Part of the media server box stand-in (see MediaBox): a UPnP ContentDirectory over a tree of DIDL objects that
 * MediaBox builds from the content folder. A new tree replaces the old one; the containers whose content changed
 * get a new update id, evented through ContainerUpdateIDs ("id,updateId,...") and SystemUpdateID.
 */
package mediabox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class Directory extends AbstractContentDirectoryService {

    @UpnpStateVariable(sendEvents = true, defaultValue = "")
    private volatile String containerUpdateIDs = "";

    private volatile Tree tree = new Tree("");
    private final Map<String, Long> updateIds = new ConcurrentHashMap<>();
    private boolean filled;
    /** Set to fail the next browse, as a passing network error would. */
    volatile boolean failNext;

    public String getContainerUpdateIDs() {
        return containerUpdateIDs;
    }

    /** Replaces the content; events the containers whose children changed, from the second content on. */
    synchronized void update(Tree next) {
        Tree previous = tree;
        tree = next;
        if (!filled) {
            filled = true;
            return;
        }
        List<String> changed = new ArrayList<>();
        for (Map.Entry<String, String> stamp : next.stamps.entrySet()) {
            if (!stamp.getValue().equals(previous.stamps.get(stamp.getKey()))) {
                long id = updateIds.merge(stamp.getKey(), 1L, Long::sum);
                changed.add(stamp.getKey() + "," + id);
            }
        }
        if (changed.isEmpty())
            return;
        containerUpdateIDs = String.join(",", changed);
        getSystemUpdateID().increment(true);
        getPropertyChangeSupport().firePropertyChange("SystemUpdateID,ContainerUpdateIDs", null, containerUpdateIDs);
    }

    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
            long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
        if (failNext) {
            failNext = false;
            throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, "passing error");
        }
        Tree content = tree;
        DIDLObject object = content.objects.get(objectID);
        if (object == null)
            throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT, objectID);
        List<DIDLObject> all = browseFlag == BrowseFlag.METADATA ? Collections.singletonList(object)
                : content.children.getOrDefault(objectID, Collections.emptyList());
        int from = (int) Math.min(firstResult, all.size());
        int to = maxResults == 0 ? all.size() : (int) Math.min(all.size(), from + maxResults);
        DIDLContent didl = new DIDLContent();
        for (DIDLObject child : all.subList(from, to)) {
            if (child instanceof Container)
                didl.addContainer((Container) child);
            else
                didl.addItem((Item) child);
        }
        try {
            return new BrowseResult(new DIDLParser().generate(didl), to - from, all.size(),
                    updateIds.getOrDefault(objectID, 0L));
        } catch (Exception e) {
            throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
        }
    }

    /** Objects by id, the children of each container and, per container, what its content is made of. */
    static class Tree {
        final Map<String, DIDLObject> objects = new HashMap<>();
        final Map<String, List<DIDLObject>> children = new HashMap<>();
        final Map<String, String> stamps = new LinkedHashMap<>();

        Tree(String rootTitle) {
            objects.put("0", new Container("0", "-1", rootTitle, null, new DIDLObject.Class("object.container"), 0));
            touch("0", "");
        }

        /** Adds the object under its parent, which must be in the tree. */
        <T extends DIDLObject> T add(T object) {
            objects.put(object.getId(), object);
            children.computeIfAbsent(object.getParentID(), k -> new ArrayList<>()).add(object);
            ((Container) objects.get(object.getParentID())).setChildCount(children.get(object.getParentID()).size());
            StringBuilder stamp = new StringBuilder(object.getId()).append('|').append(object.getTitle());
            for (Res res : object.getResources())
                stamp.append('|').append(res.getValue()).append('|').append(res.getSize());
            touch(object.getParentID(), stamp.append('\n').toString());
            if (object instanceof Container)
                touch(object.getId(), "");
            return object;
        }

        /** Adds to what a container's content is made of, so that a change of it is evented. */
        void touch(String containerId, String data) {
            stamps.merge(containerId, data, String::concat);
        }

        /** The id of the next child of the parent: the parent's id and the child's position, "usb1/song/3". */
        String childId(String parentId) {
            return parentId + "/" + (children.getOrDefault(parentId, Collections.emptyList()).size() + 1);
        }

        Container container(String id, String parentId, String title, String upnpClass) {
            return add(new Container(id, parentId, title, null, new DIDLObject.Class(upnpClass), 0));
        }
    }
}
