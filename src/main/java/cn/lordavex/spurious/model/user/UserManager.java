/*
 * Wraps the AVOS Cloud SDK for the user session and for fetching the account's linked contact
 * resources into local User rows. The session itself is the SDK's static current user, so isLogin
 * and logout only read or clear that shared state. createAccountInCloud and fetchDefaultUserList
 * run in the background and report through callbacks. fetchDefaultUserList follows an Account's
 * "resources" relation, converts the results with transformContacts and then sets a preference
 * flag. saveRemoteUserToDB hands the converted users to DatabaseManager for local storage.
 */
package cn.lordavex.spurious.model.user;

import android.app.Application;

import cn.lordavex.spurious.framework.exception.WXException;
import cn.lordavex.spurious.global.ProcessCallBack;
import cn.lordavex.spurious.global.QueryCallback;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.support.remote.RemoteHelper;
import cn.lordavex.spurious.support.utils.DeviceUtil;
import cn.lordavex.spurious.support.utils.PreferencesUtils;

import com.avos.avoscloud.AVAnonymousUtils;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.LogUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

@Singleton
public class UserManager {

    public static final String TAG = "UserManager";

    @Inject
    DatabaseManager databaseManager;
    @Inject
    RemoteHelper remoteHelper;

    /**
     * Taken once from the provider in the constructor; used as the context for the device UUID and
     * for the preference flag.
     */
    private Application application;

    @Inject
    UserManager(Provider<Application> application) {
        this.application = application.get();
    }

    /**
     * Returns the SDK's cached session user, which is null when no one is logged in; isLogin
     * depends on that null.
     */
    public AVUser getCurrentUser() {
        return AVUser.getCurrentUser();
    }

    public boolean isLogin() {
        return getCurrentUser() != null;
    }

    public void logout() {
        AVUser.logOut();
    }

    public void anonymousLogin() {
        // Nothing is handed back to the caller. An SDK error is wrapped in WXException and caught
        // in the same block, so no failure leaves this callback.
        AVAnonymousUtils.logIn(new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                try {
                    if (e != null) throw new WXException(e);
                } catch (WXException e1) {
                }
            }
        });
    }

    public void createAccountInCloud(final ProcessCallBack callback) {
        Map<String, Object> params = new HashMap<String, Object>();

        // The cloud function receives this device's UUID plus the fixed type "lz" and answers with
        // the new account id as a String.
        params.put("deviceId", DeviceUtil.getDeviceUuid(application));
        params.put("type","lz");
        AVCloud.callFunctionInBackground("createLZAccount", params, new
                FunctionCallback<String>() {
                    @Override
                    public void done(String accountId, AVException e) {
                        // The callback fires only on success. On an error the message is only
                        // logged and the callback is never called, so callers must not wait on it
                        // for failures.
                        if (e == null) {
                            LogUtil.log.e("返回值为"+accountId);
                            callback.done(accountId);
                        } else{
                            LogUtil.log.e("错误信息"+e.toString());
                       }
                    }
                });
    }

    public void fetchDefaultUserList(final QueryCallback<List<User>> callback, String objectId) {

        // Loads the Account object by objectId and includes its "resources" key so the relation
        // can be followed in the next step.
        remoteHelper.queryAVObjectUser(objectId, "Account",new String[]{"resources"}, new QueryCallback<AVObject>() {
            //通过查询绑定的AVRelation来实现和User的关联
            @Override
            public void done(AVObject account, Exception e) {
                // The relation is turned into a query and run in a second background call, so the
                // results arrive two callbacks deep.
                AVRelation<AVObject> avRelation = account.getRelation("resources");
                //创建出AVRelation对象后，调用 .getQuery() 获得对应的AVQuery对象，进行进一步的查询。
                AVQuery<AVObject> query = avRelation.getQuery();
                query.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if(e==null){
                            // The callback fires only for a successful, non-empty result. An empty
                            // list or a query error leaves it uncalled and leaves the flag unset.
                            if (list != null && !list.isEmpty()) {
                                callback.done(transformContacts(list), e);
                                // Set only after the callback has run, marking that default users
                                // were fetched from the network at least once.
                                PreferencesUtils.putBoolean(application, PRE_KEY_ADD_DEFAULT_USERS_FOR_NETWORK, true);
                            }
                        }else{
                            LogUtil.log.e("错误信息为"+e.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves one user at a time through createOrUpdate, so a user already stored under the same id
     * is updated instead of duplicated.
     */
    public void saveRemoteUserToDB(List<User> contactUserList) {
        for (User user : contactUserList) {
            databaseManager.saveUserToDB(user);
        }
    }

    /* --------------------------------------------------------------------------------------------
     * Private Help Function
     * -------------------------------------------------------------------------------------------- */

    private List<User> transformContacts(List<AVObject> input) {
        // Keeps the input order. Each remote object gives only its "name" and the URL of its
        // "file" attachment, and no other fields are set.
        List<User> contactsList = new ArrayList<User>();

        for (AVObject avObject: input) {
            User user = new User();
            user.setName(avObject.getString("name"));
            // getUrl is called directly on the "file" attachment, so every resource object is
            // expected to carry one.
            user.setAvatarPath(avObject.getAVFile("file").getUrl());
            contactsList.add(user);
        }
        return contactsList;
    }

    /**
     * Preference key for the boolean written by fetchDefaultUserList after a non-empty fetch.
     */
    public static final String PRE_KEY_ADD_DEFAULT_USERS_FOR_NETWORK = "PRE_KEY_ADD_DEFAULT_USERS_FOR_NETWORK";

}
