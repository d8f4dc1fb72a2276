/*
 * Base class for the network tasks: it shows a non-cancelable spinner dialog while the subclass's
 * performTask runs on the background thread. The order of calls is onPreExecute, which shows the
 * dialog, then doInBackground, which calls performTask, then onPostExecute, which dismisses the
 * dialog and calls onTaskFinished.
 */
package task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class BaseTask extends AsyncTask<String, String, String> {

	protected Context m_Context = null;
	protected ProgressDialog mDialog = null;
	
	public BaseTask(Context context){
		
		m_Context = context;
		
		// The dialog is built in the constructor, so the task has to be created with a context
		// that can show dialogs.
		mDialog = new ProgressDialog(m_Context);  
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setCancelable(false);
		
	}
	
	@Override
	protected String doInBackground(String[] params) {
		return performTask(params);
	}

	// 由子类在后台执行请求或其他操作
	protected abstract String performTask(String[] params);

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// When the task is cancelled, onPostExecute does not run, so onTaskFinished is skipped and
		// only the dialog is dismissed.
		mDialog.dismiss();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		
		onTaskFinished(result);
	}
	
	/**
	 * Does nothing by default; subclasses override it to handle the result on the UI thread.
	 */
	protected void onTaskFinished(String result)
	{
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog.show();
	}

	@Override
	protected void onProgressUpdate(String[] values) {
		super.onProgressUpdate(values);

		// Only the first progress value is shown.
		if(values != null && values.length > 0)
			mDialog.setMessage(values[0]);
	}

}
