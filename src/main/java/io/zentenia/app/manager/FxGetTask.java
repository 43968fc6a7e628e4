/*
 * Runs one HTTP GET for the URL passed as the first execute argument, on the AsyncTask worker
 * thread, and delivers the response string, possibly null, to the listener. It can show a
 * cancelable indeterminate progress dialog from onPreExecute until onPostExecute. The listener
 * gets the task's tag in every phase, so one listener can tell several tasks apart. doInBackground
 * is reported on the worker thread, the other phases on the UI thread.
 */
package io.zentenia.app.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.core.content.res.ResourcesCompat;

import io.zentenia.app.R;

public class FxGetTask extends AsyncTask<String, Void, String> {
    private static final String TAG = FxGetTask.class.getSimpleName();
    private Context mContext;
    private String mTag;
    private boolean mShowLoading = false;
    private ProgressDialog mDialog;
    private IFxTaskListener mListener;
    private String message;
    public FxGetTask(
            Context context,
            String tag,
            boolean showLoading,
            IFxTaskListener listener
    ){
        mContext = context;
        mTag = tag;
        mShowLoading = showLoading;
        mListener = listener;
        message = "正在读取数据...";
    }

    /**
     * Has effect only before execute, since the dialog text is read in onPreExecute.
     */
    public void setMessage(String message){
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(mShowLoading){
            mDialog = new ProgressDialog(mContext, R.style.FxProgressDialogTheme);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(true);
            mDialog.setMessage(message);
            mDialog.setIndeterminateDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.progress_bar_states, null));
            mDialog.show();
        }

        if(mListener != null){
            mListener.onPreExecute(mTag);
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        if(mListener != null){
            mListener.doInBackground(mTag);
        }

        // Any arguments after the first are ignored.
        return HttpManager.get(strings[0]);
    }

    @Override
    protected void onPostExecute(String result) {

        if(mShowLoading){
            // Runs even if the user cancelled the dialog, and the listener is still notified
            // afterwards.
            mDialog.dismiss();
        }

        if(mListener != null) {
            mListener.onPostExecute(mTag);
            mListener.didFinishFxTask(mTag, result);
        }

    }

}
