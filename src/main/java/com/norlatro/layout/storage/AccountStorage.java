/*
 * Keeps the saved accounts, keyed by account name, as one encrypted JSON list in EncryptedPrefs.
 * The constructor reads and decrypts the whole list once. Add, update and remove then change only
 * the in-memory list and set changed. commit rewrites the whole list, and close does so only if
 * something changed. Each instance works on its own snapshot, so edits show up in other instances
 * only after a commit and a fresh construction.
 */
package com.norlatro.layout.storage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 本地保存的账号列表(以账号区分，加密保存)。
 * 增删改先在内存中进行，commit 或 close 时写入本地
 */
public class AccountStorage {
    private static final String KEY_ACCOUNTS = "SAVED_ACCOUNTS";

    private final Context mContext;
    private final ArrayList<UserInfo> users;
    /**
     * Set by any edit that changed the list, and reset by commit. close uses it to skip the write
     * when nothing changed.
     */
    private boolean changed;

    public AccountStorage(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ArrayList<UserInfo> saved = null;
        String json = EncryptedPrefs.getString(mContext, KEY_ACCOUNTS);
        // If the key is missing, or the value can't be decrypted (getString returns null), the
        // list starts out empty.
        if (!TextUtils.isEmpty(json)) {
            saved = new Gson().fromJson(json, new TypeToken<ArrayList<UserInfo>>() {
            }.getType());
        }
        users = saved != null ? saved : new ArrayList<UserInfo>();
    }

    /**
     * @return 保存的账号，最近登录的在前
     */
    public ArrayList<UserInfo> getUserList() {
        // Sorts a copy, so the stored order is untouched. Comparing b before a puts the larger
        // time first. For example, times "200" and "100" give 200 then 100.
        ArrayList<UserInfo> list = new ArrayList<>(users);
        Collections.sort(list, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo a, UserInfo b) {
                return Long.compare(loginTime(b), loginTime(a));
            }
        });
        return list;
    }

    public UserInfo getUserByAccount(String account) {
        int index = indexOf(account);
        // Returns the stored object itself, so changes to it reach the list without setting
        // changed.
        return index < 0 ? null : users.get(index);
    }

    /**
     * 保存一个账号(已有同名账号时替换)
     */
    public void addAccount(UserInfo user) {
        int index = indexOf(user.getAccount());
        if (index < 0) {
            // A new account is appended as a copy of the given object.
            users.add(new UserInfo(user, true));
        } else {
            // An existing account is replaced at the same position, keeping its old password and
            // box token when the new data has none.
            users.set(index, keepSaved(users.get(index), user));
        }
        changed = true;
    }

    /**
     * 更新已保存的账号(没有该账号时不保存)
     */
    public void updateAccount(UserInfo user) {
        int index = indexOf(user.getAccount());
        // Unknown accounts are ignored and changed stays as it was.
        if (index >= 0) {
            users.set(index, keepSaved(users.get(index), user));
            changed = true;
        }
    }

    public void removeAccount(String account) {
        int index = indexOf(account);
        if (index >= 0) {
            users.remove(index);
            changed = true;
        }
    }

    /**
     * 写入本地
     */
    public void commit() {
        // Writes even when nothing changed, and replaces the whole saved list.
        EncryptedPrefs.putString(mContext, KEY_ACCOUNTS, new Gson().toJson(users));
        changed = false;
    }

    /**
     * 结束使用，未写入的修改在此写入
     */
    public void close() {
        if (changed) {
            commit();
        }
    }

    /**
     * 保存一份副本；新的账号信息里没有密码或盒子令牌时(如令牌登录)，沿用已保存的
     */
    private static UserInfo keepSaved(UserInfo saved, UserInfo user) {
        // For example, a token login that gives an empty password keeps the password saved
        // earlier. A non-empty value always wins.
        UserInfo copy = new UserInfo(user, true);
        if (TextUtils.isEmpty(copy.getPassword())) {
            copy.setPassword(saved.getPassword());
        }
        if (TextUtils.isEmpty(copy.getBoxToken())) {
            copy.setBoxToken(saved.getBoxToken());
        }
        return copy;
    }

    private int indexOf(String account) {
        // A null account never matches and gives -1. Because the scan stops at the first match,
        // only one entry per account is found.
        for (int i = 0; account != null && i < users.size(); i++) {
            if (account.equals(users.get(i).getAccount())) {
                return i;
            }
        }
        return -1;
    }

    private static long loginTime(UserInfo user) {
        try {
            // A null or non-numeric time makes parseLong throw. That user then counts as time 0
            // and sorts last.
            return Long.parseLong(user.getLastLoginTime());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
