/*
 * Callbacks for FxGetTask and FxPostTask, each receiving the task's tag.
 */
package io.zentenia.app.manager;

public interface IFxTaskListener {
    void onPreExecute(String tag);
    void doInBackground(String tag);
    void onPostExecute(String tag);
    void didFinishFxTask(String tag, String result);
}
