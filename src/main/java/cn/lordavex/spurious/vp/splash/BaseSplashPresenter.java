/*
 * Seeds the local database with a bundled set of default users, once per install, while the splash
 * screen is shown. An AsyncTask copies a zip from the app assets into the disk cache directory and
 * unpacks it. It then reads a JSON array from user.txt and saves one User per entry, each with an
 * avatar picture from the unpacked folder. A boolean preference records success so later runs
 * return at once. The listener passed to addDefaultUsers is called on the UI thread when the task
 * ends, whether or not the import worked.
 */
package cn.lordavex.spurious.vp.splash;

import android.os.AsyncTask;

import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.support.utils.FileUtils;
import cn.lordavex.spurious.support.utils.PreferencesUtils;
import cn.lordavex.spurious.support.utils.ZipUtils;
import cn.lordavex.spurious.update.UpdateManager;

import com.google.inject.Inject;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseSplashPresenter extends BasePresenter<SplashActivity> {

    final int DELAYSHOW = 1;
    final int DELAYTIME = 2000;  //最小显示2秒钟

    final String DEFAULT_USERS_ZIP_FILE = "default_users.zip";
    final String DEFAULT_USERS_DIR = "default_users";


    @Inject UpdateManager updateManager;
    @Inject DatabaseManager databaseManager;

    /**
     * All three path getters build on the same disk cache directory, so the zip, the unpacked
     * folder and user.txt always sit side by side.
     */
    public String getDefaultUserZipFilePath() {
        String path = FileUtils.getDiskCacheDirPath(getActivity()) + File.separator + DEFAULT_USERS_ZIP_FILE;
        return path;
    }

    public String getDefaultUserDir() {
        String path = FileUtils.getDiskCacheDirPath(getActivity()) + File.separator + DEFAULT_USERS_DIR;
        return path;
    }

    public String getDefaultUserJsonFilePath() {
        String path = FileUtils.getDiskCacheDirPath(getActivity()) + File.separator + DEFAULT_USERS_DIR + File.separator + "user.txt";
        return path;
    }


    /**
     * Starts the import off the UI thread; AsyncTask.execute must itself be called from the UI
     * thread.
     */
    protected void addDefaultUsers(OnTaskExecuteListener listener) {
        AddDefaultUsersTask task = new AddDefaultUsersTask(listener);
        task.execute();
    }

    public interface OnTaskExecuteListener {
        public void onFinish();
    }

    final String PRE_KEY_ADD_DEFAULT_USERS = "PRE_KEY_ADD_DEFAULT_USERS";

    public class AddDefaultUsersTask extends AsyncTask<Object, Object, Boolean> {

        OnTaskExecuteListener onTaskExecuteListener;

        public AddDefaultUsersTask(OnTaskExecuteListener listener) {
            this.onTaskExecuteListener = listener;
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            // Already imported on an earlier run: skip all file and database work and report
            // success.
            if (isDefaultUserAdded()) {
                return true;
            }

            try {
                FileUtils.copyAssetToFile(getActivity(), DEFAULT_USERS_ZIP_FILE, getDefaultUserZipFilePath());
                ZipUtils.decompress(getDefaultUserZipFilePath(), getDefaultUserDir());
                File file = new File(getDefaultUserZipFilePath());
                // The zip is only needed for unpacking, so it is removed once its contents are in
                // the folder.
                file.delete();
                String json = FileUtils.readUTF8(getDefaultUserJsonFilePath());
                JSONArray ja = new JSONArray(json);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject item = ja.getJSONObject(i);
                    int id = item.getInt("id");
                    String name = item.getString("name");

                    User user = new User();
                    user.setName(name);
                    // Avatars are named after each entry's id, e.g. id 7 gives
                    // <cache>/default_users/7.jpg.
                    user.setAvatarPath(getDefaultUserDir() + File.separator + id + ".jpg");

                    //保存到数据库
                    databaseManager.saveUserToDB(user);
                }
                // Written only after every entry is saved; if anything above throws, the flag
                // stays unset and the next run starts again from the asset copy.
                saveDefaultUserAdded();
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Called for both true and false results, so the caller moves on even when the import
            // failed.
            if (onTaskExecuteListener != null) {
                onTaskExecuteListener.onFinish();
            }
        }
    }

    private boolean isDefaultUserAdded() {
        return PreferencesUtils.getBoolean(getActivity(), PRE_KEY_ADD_DEFAULT_USERS);
    }

    private void saveDefaultUserAdded() {
        PreferencesUtils.putBoolean(getActivity(), PRE_KEY_ADD_DEFAULT_USERS, true);
    }

}
