/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: a query on one class
 * of the in-process store (or on the members of a relation). Pointer fields come back as bare
 * objects holding only their objectId unless included; files always come back whole.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;

public class AVQuery<T extends AVObject> {
    private final String className;
    /** The relation's members, or null for the whole class. */
    private final List<String> objectIds;
    private final List<String> includes = new ArrayList<String>();
    private String orderKey;

    public AVQuery(String className) {
        this(className, null);
    }

    AVQuery(String className, List<String> objectIds) {
        this.className = className;
        this.objectIds = objectIds;
    }

    /**
     * Only a top-level field name is honoured, because CloudServer.copy matches keys exactly and
     * copies included objects with no includes of their own; the SDK also accepts dotted paths
     * such as "a.b".
     */
    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orderKey = key;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        CloudServer.request(() -> (List<T>) CloudServer.find(className, objectIds, includes, orderKey), callback::done);
    }

    @SuppressWarnings("unchecked")
    public void getInBackground(final String objectId, final GetCallback<T> callback) {
        CloudServer.request(() -> (T) CloudServer.get(className, objectId, includes), callback::done);
    }
}
