/*
 * Wraps AVQuery to fetch a single object by id. queryAVObjectUser builds on queryAVObject and
 * passes on only successes.
 */
package cn.lordavex.spurious.support.remote;

import android.util.Log;

import cn.lordavex.spurious.global.QueryCallback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;

/**
 * Fetches one object of the cloud backend by class and objectId, with the given pointer and
 * relation keys included.
 */
public class RemoteHelper {
    private static final String TAG = "RemoteHelper";

    /**
     * The callback gets (object, null) or (null, error).
     */
    public void queryAVObject(String objectId, String className, String[] includeKeys, final QueryCallback<AVObject> callback) {
        AVQuery<AVObject> query = new AVQuery<AVObject>(className);
        // Each key makes the backend return that pointer's object filled in. includeKeys must be
        // non-null; an empty array includes nothing.
        for (String key : includeKeys) {
            query.include(key);
        }
        // Returns at once; the result arrives later in done.
        query.getInBackground(objectId, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException e) {
                // Passes the pair straight through, so the caller must check the error itself.
                callback.done(object, e);
            }
        });
    }

    /**
     * For the user's own account: the callback is called only with the object; an error is only
     * logged, like the other account calls of UserManager.
     */
    public void queryAVObjectUser(String objectId, String className, String[] includeKeys, final QueryCallback<AVObject> callback) {
        queryAVObject(objectId, className, includeKeys, new QueryCallback<AVObject>() {
            @Override
            public void done(AVObject object, Exception e) {
                // On failure the caller's callback is never called; only the log shows the error.
                if (e == null) {
                    callback.done(object, null);
                } else {
                    Log.e(TAG, "query " + e);
                }
            }
        });
    }
}
