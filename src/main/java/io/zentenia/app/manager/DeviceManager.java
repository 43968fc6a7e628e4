/*
 * Sends control requests to a device at a given IP over plain HTTP on port 9017 and turns each
 * JSON reply into a boolean result plus a user-facing toast. bind posts the cached user's account
 * as "email" to /bound, start and stop post an empty body to /start and /stop, and status GETs
 * /status and copies the flags onto the Device. A null reply from HttpManager is treated as
 * "server did not respond". A JSONException never escapes these methods: it is printed and the
 * method falls through to its failure value.
 */
package io.zentenia.app.manager;

import android.widget.Toast;

import io.zentenia.app.ToastHelper;
import io.zentenia.app.device.model.Device;
import io.zentenia.app.user.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {

    public static boolean bind(
            String ip,
            String mac
    ) {

        // A stored or cached user is needed here, since its account is what the device binds to.
        User user = UserManager.getUser();
        Map<String, String> params = new HashMap<>();
        params.put("email", user.getAccount());
        String url = "http://" + ip + ":9017/bound";
        String res = HttpManager.postAsString(url, params);

        JSONObject jsonObject;
        try {
            if (res != null) {
                jsonObject = new JSONObject(res);
                // A reply without "code" defaults to 0 and so counts as failure; e.g.
                // {"code":500,"details":"busy"} shows a long toast ending in "busy" and returns
                // false.
                int code = jsonObject.optInt("code", 0);
                if (code == 200) {
                    return true;
                } else {
                    // getString throws if "details" is absent, which lands in the catch, so the
                    // method returns false with no toast.
                    ToastHelper.show("绑定失败：" + jsonObject.getString("details"), Toast.LENGTH_LONG);
                }
            } else {
                ToastHelper.show("绑定失败：服务器未响应", Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean start(String ip) {
        String url = "http://" + ip + ":9017/start";
        String res = HttpManager.postAsString(url, "");

        JSONObject jsonObject;
        try {
            if (res != null) {
                jsonObject = new JSONObject(res);
                int code = jsonObject.optInt("code", 0);
                if (code == 200) {
                    return true;
                } else {
                    ToastHelper.show("启动失败：" + jsonObject.getString("details"), Toast.LENGTH_LONG);
                }
            } else {
                ToastHelper.show("启动失败：服务器未响应", Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean stop(String ip) {
        String url = "http://" + ip + ":9017/stop";
        String res = HttpManager.postAsString(url, "");

        JSONObject jsonObject;
        try {
            if (res != null) {
                jsonObject = new JSONObject(res);
                int code = jsonObject.optInt("code", 0);
                if (code == 200) {
                    return true;
                } else {
                    ToastHelper.show("停止失败：" + jsonObject.getString("details"), Toast.LENGTH_LONG);
                }
            } else {
                ToastHelper.show("停止失败：服务器未响应", Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Result is {bound, process}; both stay false when the request or parsing fails.
     */
    public static boolean[] status(Device device) {
        boolean[] result = {false, false};
        String url = "http://" + device.getIp() + ":9017/status";
        String res = HttpManager.get(url);
        JSONObject data, statusJson;
        try {
            if (res != null) {
                data = new JSONObject(res);
                statusJson = data.getJSONObject("status");
                // Both flags are read before anything is assigned, so a reply missing either key
                // leaves result and device untouched.
                boolean bound = statusJson.getBoolean("bound");
                boolean process = statusJson.getBoolean("process");
                result[0] = bound;
                result[1] = process;
                device.setBound(bound);
                device.setProcess(process);
            }else {
                ToastHelper.show("读取状态失败：服务器未响应", Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
