/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: a relation field of an
 * object, the ids of the objects of one class that it holds; getQuery() finds them in the store.
 */
package com.avos.avoscloud;

import java.util.List;

public class AVRelation<T extends AVObject> {
    final String targetClassName;
    final List<String> objectIds;

    AVRelation(String targetClassName, List<String> objectIds) {
        this.targetClassName = targetClassName;
        this.objectIds = objectIds;
    }

    public AVQuery<T> getQuery() {
        return new AVQuery<T>(targetClassName, objectIds);
    }
}
