/*
 * Same flow as FxGetTask, but it POSTs instead. The execute arguments must be the URL string
 * followed by a Map of form parameters. The dialog is created with an empty title and the
 * submitting message. Listener callbacks receive the tag in the same order: pre, background, post,
 * then the result.
 */
package io.zentenia.app.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

public class FxPostTask extends AsyncTask<Object, Void, String> {
    private static final String TAG = FxPostTask.class.getSimpleName();
    private Context mContext;
    private String mTag;
    private boolean mShowLoading = false;
    private ProgressDialog mDialog;
    private IFxTaskListener mListener;
    private String message;

    public FxPostTask(
            Context context,
            String tag,
            boolean showLoading,
            IFxTaskListener listener
    ){
        message = "正在提交数据...";
        mContext = context;
        mTag = tag;
        mShowLoading = showLoading;
        mListener = listener;
    }

    public void setMessage(String message){
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(mShowLoading){
            // The message must be set before execute to show here.
            mDialog = ProgressDialog.show(mContext, "", message, true);
            mDialog.setCancelable(true);
        }

        if(mListener != null){
                mListener.onPreExecute(mTag);
        }
    }

    @Override
    protected String doInBackground(Object... objects) {
        if(mListener != null){
            mListener.doInBackground(mTag);
        }
        // Wrong argument types or fewer than two arguments fail in the background thread with a
        // cast or index exception.
        return HttpManager.postAsString((String) objects[0], (Map) objects[1]);
    }

    @Override
    protected void onPostExecute(String result) {

        if(mShowLoading){
            mDialog.dismiss();
        }

        if(mListener != null) {
            mListener.onPostExecute(mTag);
            mListener.didFinishFxTask(mTag, result);
        }

    }

}
