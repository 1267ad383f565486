/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: one object of the
 * in-process store (class name, objectId, fields, createdAt). Field values are strings, numbers,
 * booleans, pointers (another AVObject), files (an AVObject of class _File) and relations.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Objects here are read-only, with no put or save, and the constructor is package-private, whereas
 * the SDK's AVObject can be made, changed and saved by app code.
 */
public class AVObject {
    final String className;
    final String objectId;
    Date createdAt;
    final Map<String, Object> fields = new HashMap<String, Object>();

    AVObject(String className, String objectId) {
        this.className = className;
        this.objectId = objectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getString(String key) {
        Object value = fields.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(fields.get(key));
    }

    public double getDouble(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public int getInt(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public AVObject getAVObject(String key) {
        Object value = fields.get(key);
        return value instanceof AVObject ? (AVObject) value : null;
    }

    public AVFile getAVFile(String key) {
        AVObject file = getAVObject(key);
        return file != null ? new AVFile(file.getString("url")) : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> AVRelation<T> getRelation(String key) {
        Object value = fields.get(key);
        return value instanceof AVRelation ? (AVRelation<T>) value : new AVRelation<T>(null, new ArrayList<String>());
    }

    /** The value a query orders by: a field, or the creation time. */
    Object get(String key) {
        return "createdAt".equals(key) ? createdAt : fields.get(key);
    }
}
