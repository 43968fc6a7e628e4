/*
 * Scans the phone's Wi-Fi subnet for devices that answer an HTTP discovery request, lists them,
 * and lets the user bind, start or stop each one. onSearch resets the scan state, checks that
 * Wi-Fi is the active network, works out the address prefix and runs search on a new thread.
 * search sends one request per host address and hands matching replies to onFindDevice, which adds
 * to the shared devices list on the UI thread and asks for the device's status. DeviceAdapter
 * draws that list and routes its row buttons to the bind, start and stop handlers. Each handler
 * calls DeviceManager on a worker thread, closes its dialog, then refreshes the device status
 * after a delay.
 */
package io.zentenia.app.device;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import io.zentenia.app.R;
import io.zentenia.app.ToastHelper;
import io.zentenia.app.base.BaseActivity;
import io.zentenia.app.device.model.Device;
import io.zentenia.app.manager.DeviceManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The devices list is shared by the adapter, the scan callbacks and the button handlers;
 * onFindDevice and refreshDeviceStatus make their adapter updates through runOnUiThread.
 */
public class DiscoveryActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * Written only by runnables that updateProgressBar posts, so background threads never touch
     * the view directly.
     */
    private ProgressBar mProgressBar = null;
    private ListView mListView;
    private DeviceAdapter mAdapter;

    /**
     * Number of discovery requests finished in the current scan. onSearch resets it, and the
     * callbacks increment it while holding the activity's lock.
     */
    private int scanCount = 0;
    private StringBuffer scanLog = new StringBuffer();

    /**
     * Backing list for DeviceAdapter. onSearch clears it and onFindDevice appends one entry per
     * matching host.
     */
    private List<Device> devices = new ArrayList<>();

    Handler statusHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);
        mProgressBar = findViewById(R.id.progress_bar);
        mListView = findViewById(R.id.list_view);

        // The adapter is attached before any scan, so the list starts empty and only fills after a
        // search.
        populate();
    }

    private void populate() {
        mAdapter = new DeviceAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    private void attachEvent() {
    }

    /**
     * Reads the outer devices list directly, so list changes only show after notifyDataSetChanged.
     */
    public class DeviceAdapter extends BaseAdapter {
        private LayoutInflater myInflater;

        public DeviceAdapter(DiscoveryActivity context) {
            myInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids refer to different devices once the list
            // is cleared and refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given; its child views are
            // cached in a ViewHolder stored as the tag, so recycled rows skip findViewById.
            if(convertView == null) {
                convertView = myInflater.inflate(R.layout.activity_discovery_list_item, null);
                holder = new ViewHolder();
                holder.textIp = convertView.findViewById(R.id.text_ip);
                holder.textMac = convertView.findViewById(R.id.text_mac);
                holder.textStatus = convertView.findViewById(R.id.text_status);
                holder.buttonBind = convertView.findViewById(R.id.button_bind);
                holder.buttonStart = convertView.findViewById(R.id.button_start);
                holder.buttonStop = convertView.findViewById(R.id.button_stop);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row keeps the button visibility from the device it showed before, which
            // is why all three buttons are hidden below before the state check.
            final Device device = (Device) getItem(position);
            // Set Default
            holder.buttonBind.setVisibility(View.GONE);
            holder.buttonStart.setVisibility(View.GONE);
            holder.buttonStop.setVisibility(View.GONE);
            // Update UI
            holder.textIp.setText(device.getIp());
            holder.textMac.setText(device.getMac());
            // Bound state is checked before process state. An unbound device always shows the bind
            // button and the unbind label; a bound one shows start when stopped and stop when running.
            if(!device.isBound()) {
                holder.textStatus.setText(R.string.label_unbind);
                holder.buttonBind.setVisibility(View.VISIBLE);
            } else if(device.isProcess()) {
                holder.textStatus.setText(R.string.label_running);
                holder.buttonStop.setVisibility(View.VISIBLE);
            } else {
                holder.textStatus.setText(R.string.label_stopped);
                holder.buttonStart.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on every bind so a recycled row acts on the device it shows
            // now, not on the one it showed earlier.
            holder.buttonBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "bind");
                    DiscoveryActivity.this.onShowBindDialog(device);
                }
            });

            holder.buttonStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "start");
                    DiscoveryActivity.this.onStartDevice(device);
                }
            });

            holder.buttonStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "stop");
                    DiscoveryActivity.this.onStopDevice(device);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView textIp;
            TextView textMac;
            TextView textStatus;
            Button buttonBind;
            Button buttonStart;
            Button buttonStop;
        }
    }

    /**
     * 搜索
     * @param view
     */
    public void onSearch(View view) {
        Log.d(TAG, "onSearch");
        // The bar starts at 5 to match the +5 offset the callbacks add. For example, after 10
        // completed requests it shows 15.
        updateProgressBar(5);

        scanCount = 0;
        devices.clear();
        // The cleared list is announced to the adapter so the old rows disappear.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
        scanLog = new StringBuffer();

        // 1、判断wifi连接可用
        if(!isWifiAvailable(this)) {
            // Without Wi-Fi the scan stops here: the list stays cleared and the bar stays at 5.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_notice)
                    .setMessage(R.string.connect_wifi)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    }).show();
            return;
        }

        // 2、当前ip
        int ipAddress = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getIpAddress();
        // The low byte of the int becomes the first octet. An int whose bytes, from lowest to
        // highest, are 192, 168, 1 and 23 gives 192.168.1.23.
        byte[] addr = new byte[]{(byte) (ipAddress & 0xff), (byte) (ipAddress >> 8 & 0xff),
                (byte) (ipAddress >> 16 & 0xff), (byte) (ipAddress >> 24 & 0xff)};
        try {
            // With a four-byte array, getByAddress does no name lookup. It throws
            // UnknownHostException only for an array of the wrong length.
            String ip = InetAddress.getByAddress(addr).getHostAddress();
            // 3、取前缀
            String networkSegment = ip.substring(0, ip.lastIndexOf(".") + 1);
            Log.d(TAG, "ip: " + ip);
            Log.d(TAG, "networkSegment: " + networkSegment);
            // 4、启动线程执行搜索子网内设备
            new Thread(new Runnable() {
                @Override
                public void run() {
                    search(networkSegment);
                }
            }).start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索
     */
    public void search(String networkSegment) {

        // The three-second timeouts limit how long each silent or unreachable host can hold its
        // request open.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        // The latch count equals the number of requests. Each request counts down exactly once, in
        // onFailure or in onResponse.
        final CountDownLatch latch = new CountDownLatch(255);
        for (int i = 0; i < 255; i++) {

            // The loop pauses two seconds at i = 0, 20, ..., 240. That is 13 pauses, one of them
            // before the first request, so a scan spends at least 26 seconds sleeping.
            if(i % 20 == 0) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // host addresses 1..255
            final String ip = networkSegment + (i + 1);
            final String url = "http://" + ip + ":9017/discovery";
            final Request request = new Request.Builder()
                    .url(url)
                    .build();
            // enqueue returns at once and runs the call on OkHttp's dispatcher threads, so
            // requests overlap and the loop never waits for a reply.
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The latch is counted down first so a failed host always releases it,
                    // whatever happens afterwards.
                    latch.countDown();

                    // Progress is the completed request count plus 5. It starts at 5 from onSearch
                    // and reaches 260 after all 255 requests. Callbacks run on several threads, so
                    // the count and its post are kept together under the activity's lock.
                    synchronized (DiscoveryActivity.this) {
                        scanCount++;
                        updateProgressBar(scanCount + 5);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Every response counts toward the latch and the progress, including non-2xx
                    // responses, which are not parsed.
                    latch.countDown();

                    synchronized (DiscoveryActivity.this) {
                        scanCount++;
                        updateProgressBar(scanCount + 5);
                    }

                    try {
                        if(response.isSuccessful()) {
                            // The body can be read only once, so the parsed object is kept for
                            // both the cksum and the mac lookups.
                            final JSONObject json = new JSONObject(response.body().string());
                            String cksum = json.optString("cksum");
                            // Only hosts that echo the "ZenteNia" cksum are listed. If "mac" is
                            // missing, getString throws JSONException, which is caught below, so
                            // that host is skipped.
                            if("ZenteNia".equals(cksum)) {
                                onFindDevice(ip, json.getString("mac"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The response is closed on every path, including rejected hosts and parse
                        // errors, so its connection is released.
                        response.close();
                    }
                }
            });
        }

        try {
            // No timeout is given here; the wait ends once all 255 callbacks have run, and each of
            // those is limited by the client timeouts.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设备查询结果
     * @param ip
     */
    private void onFindDevice(final String ip, final String mac) {
        // Called from OkHttp threads. The list change and the notify are moved together to the UI
        // thread so the adapter never sees the list changed off that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "查找到设备: " + ip);
                Device device = new Device();
                device.setIp(ip);
                device.setMac(mac);
                devices.add(device);
                mAdapter.notifyDataSetChanged();

                // 3、查询该ip设备状态
                refreshDeviceStatus(device);
            }
        });

    }

    /**
     * 设备绑定
     */
    private void onShowBindDialog(final Device device) {
        // With indeterminate set to true, the dialog shows a spinner and covers the screen until a
        // handler dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null,"绑定中", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on a worker thread because Android does not allow network
                // access on the main thread.
                boolean success = DeviceManager.bind(device.getIp(), "");
                // The dialog is closed whatever the result. A failed bind shows nothing else and
                // leaves the row as it was.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                if(success) {
                    // On success the row is updated only after refreshDeviceStatus's two-second
                    // delay and status query, not right away.
                    refreshDeviceStatus(device);
                    ToastHelper.show("绑定成功", Toast.LENGTH_LONG);
                }
            }
        }).start();

    }

    /**
     * 设备启动
     * @param device
     */
    private void onStartDevice(final Device device) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null,"启动中", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same pattern as binding: the call runs off the UI thread and the dialog is
                // dismissed on it.
                boolean success = DeviceManager.start(device.getIp());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                if(success) {
                    refreshDeviceStatus(device);
                    ToastHelper.show("启动成功", Toast.LENGTH_LONG);
                }
            }
        }).start();
    }

    /**
     * 设备停止
     * @param device
     */
    private void onStopDevice(final Device device) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null,"停止中", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // As with start, the row changes only through refreshDeviceStatus, and only after
                // a successful stop.
                boolean success = DeviceManager.stop(device.getIp());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                if(success) {
                    refreshDeviceStatus(device);
                    ToastHelper.show("停止成功", Toast.LENGTH_LONG);
                }
            }
        }).start();

    }

    /**
     * Returns true only when there is an active network, it is connected and it is Wi-Fi. Mobile
     * data, no network or a missing ConnectivityManager all give false.
     */
    public static boolean isWifiAvailable(Context c) {
        ConnectivityManager connManager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Created during field setup, so it uses the looper of the thread that builds the activity.
     * updateProgressBar relies on it to reach the UI thread.
     */
    private Handler mProgressBarHandler = new Handler();

    /**
     * 更新进度
     *
     * @param progress
     */
    private void updateProgressBar(final int progress) {
        // Posting lets the scan callbacks, which run on OkHttp threads, update the bar. Each post
        // carries its own value, so the bar shows the last value posted.
        mProgressBarHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setProgress(progress);
            }
        });
    }

    /**
     * List adapter for plain strings in which only rows of at least 20 characters can be selected.
     */
    class BCodeArrayAdapter extends ArrayAdapter {
        private int resources;
        private LayoutInflater myInflater;

        public BCodeArrayAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            this.resources = textViewResourceId;
            myInflater=LayoutInflater.from(context);
        }

        @Override
        public boolean isEnabled(int position) {
            // For example, a 19-character item is disabled and a 20-character one is enabled.
            // Items must be Strings, or the cast throws.
            return ((String) getItem(position)).length() >= 20;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String text = (String) getItem(position);
            if (convertView == null) {
                // A view is inflated only when nothing is recycled, but the TextView is looked up
                // on every call because no holder is cached.
                convertView = myInflater.inflate(R.layout.bcode_list_item, null);
            }
            TextView textView = convertView.findViewById(R.id.text);
            textView.setText(text);
            return convertView;
        }
    }

    public static int dp2px(final int dp) {
        // Uses the system display density and truncates the result. At density 2.0, 16 dp gives 32
        // px; at 1.5, 15 dp gives 22 px.
        return (int) ( dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int px2dp(final int px) {
        // Truncates the result as well, so at density 2.0, 33 px gives 16 dp and not 16.5.
        return (int) ( px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * 刷新设备状态
     * @param device
     */
    public void refreshDeviceStatus(final Device device) {
        // Sleeps two seconds and then passes the device to DeviceManager.status on this worker
        // thread. The list is then redrawn on the UI thread so the adapter re-reads the device's
        // bound and process flags.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceManager.status(device);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
