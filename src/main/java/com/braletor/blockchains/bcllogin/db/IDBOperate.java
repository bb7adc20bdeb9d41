package com.braletor.blockchains.bcllogin.db;

import com.braletor.blockchains.bcllogin.model.UserAccount;

import io.reactivex.Observable;

/**
 * 数据库操作
 */
public interface IDBOperate {


    /**
     * 添加用户密钥信息
     * @param userAccount 用户账号
     * @return 是否添加成功
     */
    Observable<Boolean> addUserKey(UserAccount userAccount);

    /**
     * 添加用户信息
     *
     * @param account 用户账号
     * @return 是否添加成功
     */
    Observable<Boolean> addUserAccount(UserAccount account);

    /**
     * 获取用户密钥信息
     *
     * @param name 查询参数
     * @return 用户密钥信息
     */
    Observable<UserAccount> getUserKeyInfo(String name);

    /**
     * 获取用户信息
     *
     * @param name 查询参数
     * @return 用户信息
     */
    Observable<UserAccount> getUserAccountInfo(String name);


    /**
     * 删除用户信息
     *
     * @param account 用户账号
     * @return 是否删除成功
     */
    Observable<Boolean> deleteUserAccount(UserAccount account);
}
