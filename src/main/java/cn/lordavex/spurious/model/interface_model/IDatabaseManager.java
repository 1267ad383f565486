package cn.lordavex.spurious.model.interface_model;

import cn.lordavex.spurious.model.db_model.User;

import java.util.List;

/**
 * Storage contract for User records. Each implementation decides how duplicate or unknown users
 * are handled.
 */
public interface IDatabaseManager {

    /**
     * 获取用户list
     * @return
     */
    List<User> getAllUser();

    /**
     * 添加用户
     * @param user
     */
    void addUser(User user);

    /**
     * 移除用户
     * @param user
     */
    void removeUser(User user);
}
