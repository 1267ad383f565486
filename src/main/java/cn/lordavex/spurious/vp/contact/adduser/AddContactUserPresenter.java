/*
 * Builds a User from a name, an avatar path and a default-user flag, then writes it through a
 * DatabaseManager the presenter creates once; the add-contact screen calls this on Save.
 */
package cn.lordavex.spurious.vp.contact.adduser;

import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;

public class AddContactUserPresenter {
    private DatabaseManager manager;

    public AddContactUserPresenter() {
        manager = new DatabaseManager();
    }

    public void saveUser(String userName, String avatarPath, boolean defaultUser) {
        User user = new User();
        user.setAvatarPath(avatarPath);
        user.setName(userName);
        user.setDefaultUsers(defaultUser);
        manager.saveUserToDB(user);
    }

}
