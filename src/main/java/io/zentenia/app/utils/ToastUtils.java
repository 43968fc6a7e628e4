/*
 * Shows short toasts through the application context; the resource-id overloads resolve their text
 * and pass it to the string overload.
 */
package io.zentenia.app.utils;

import android.widget.Toast;

import io.zentenia.app.FxApp;

/**
 * 吐司工具类
 */
public class ToastUtils {
    /**
     * 显示toast
     */
    public static void showToast(String msg){
        Toast.makeText(FxApp.getAppContext(),msg,Toast.LENGTH_SHORT).show();
    }
    public static void showToast(int msgResId){
        showToast(FxApp.getAppContext().getString(msgResId));
    }
    public static void showToast(int resId,String...args){
        // Casting to Object[] makes each string fill one format placeholder.
        String msg = FxApp.getAppContext().getString(resId,(Object[]) args);
        showToast(msg);
    }
}
