package io.zentenia.app.manager;

import android.content.Context;

import io.zentenia.app.FxApp;
import io.zentenia.app.user.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current user in a static field and loads it from storage on first access.
 */
public class UserManager {

    private final static String TAG = UserManager.class.getSimpleName();
    private static User user = null;
    private static List<String> bCodes = new ArrayList<>();

    public static User getUser() {

        // A null load result is not cached, so each call tries to load again until a user has been
        // saved.
        if(user != null) return user;

        user = User.load(FxApp.getAppContext());

        if(user != null){
            UserManager.user = user;
        }

        return UserManager.user;
    }

    public static boolean isLogin(Context context) {

        user = getUser();
        return user != null;
    }

    public static void logout(Context context) {
        User.remove(FxApp.getAppContext());
    }

    /**
     * The cache is set before saving, so the user counts as logged in even if the write fails.
     */
    public static void userDidLogin(User user, Context context) {
        UserManager.user = user;
        user.save(FxApp.getAppContext());
    }

    public static List<String> getBCodes() {
        return bCodes;
    }

    public static void setBCodes(List<String> bCodes) {
        // Stores the list passed in, not a copy.
        UserManager.bCodes = bCodes;
    }

    public static List getRevenueList(){

        String url = "https://console.service.example/api/web/revenue/list";
        HttpManager.get(url);

        return null;
    }
}
