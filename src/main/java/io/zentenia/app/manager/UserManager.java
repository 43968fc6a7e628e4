/*
 * Keeps the logged-in user in a static cache backed by User's file storage: getUser loads lazily,
 * userDidLogin sets and saves, and logout deletes the file and clears the cache. It also holds a
 * static list of codes that callers replace wholesale, and fetches the revenue list from the
 * console API.
 */
package io.zentenia.app.manager;

import android.content.Context;

import io.zentenia.app.FxApp;
import io.zentenia.app.net.ApiKt;
import io.zentenia.app.user.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserManager {

    private final static String TAG = UserManager.class.getSimpleName();
    private static User user = null;
    private static List<String> bCodes = new ArrayList<>();

    public static User getUser() {

        // A null load is not cached, so each call retries the file until a user is stored.
        if(user != null) return user;

        user = User.load(FxApp.getAppContext());

        return user;
    }

    public static boolean isLogin(Context context) {

        // Can read storage on first use, because it goes through getUser.
        return getUser() != null;
    }

    public static void logout(Context context) {
        User.remove(FxApp.getAppContext());
        user = null;
    }

    public static void userDidLogin(User user, Context context) {
        UserManager.user = user;
        user.save(FxApp.getAppContext());
    }

    public static List<String> getBCodes() {
        return bCodes;
    }

    public static void setBCodes(List<String> bCodes) {
        // The caller's list is stored as-is, not copied.
        UserManager.bCodes = bCodes;
    }

    /**
     * The entries of the JSON array that the console answers, or null when it does not answer or
     * the answer is not a JSON array.
     */
    public static List getRevenueList(){

        String url = ApiKt.consoleRoot() + "api/web/revenue/list";
        String res = HttpManager.get(url);
        if (res == null) return null;

        try {
            JSONArray array = new JSONArray(res);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Entries stay as parsed JSON values (JSONObject, String, number), not converted.
                list.add(array.get(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
