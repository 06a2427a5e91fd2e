/*
 * Keeps the current user's token, id, nickname and last-login string in one process-wide instance
 * and mirrors them to the default SharedPreferences. load must run first: it stores the Context
 * that setNickname, saveUser and logout later use to reach the preferences. A user counts as
 * logged in whenever the token is non-empty.
 */
package net.privirex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserSession {
    private String token;
    private String nickname;
    private int userId;
    private String lastLogin;
    private Context context;
    /**
     * Created eagerly when the class loads; fields stay null or zero until load runs.
     */
    private static UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    public void load(Context context) {
        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.token = prefs.getString("user_token", "");
        this.userId = prefs.getInt("user_userId", 0);
        this.nickname = prefs.getString("user_nickname", "");
        // The default is the current field value, so a missing key leaves the in-memory value
        // unchanged.
        this.lastLogin = prefs.getString("user_lastLogin", lastLogin);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_nickname", this.nickname);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    public void saveUser(String token, int userId, String nickname, String lastLogin) {
        this.token = token;
        this.userId = userId;
        this.nickname = nickname;
        this.lastLogin = lastLogin;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_token", this.token);
        editor.putInt("user_userId", this.userId);
        editor.putString("user_nickname", this.nickname);
        editor.putString("user_lastLogin", this.lastLogin);
        editor.commit();
    }

    public boolean isLoggedIn() {
        // Both null and "" count as logged out; load supplies "" when no token was saved.
        return token != null && !token.equals("");
    }

    public int getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Clears token, id and nickname both in memory and in preferences; lastLogin is left as it was
     * in both.
     */
    public void logout() {
        this.token = "";
        this.userId = 0;
        this.nickname = "";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_token", this.token);
        editor.putInt("user_userId", this.userId);
        editor.putString("user_nickname", this.nickname);
        editor.commit();
    }
}
