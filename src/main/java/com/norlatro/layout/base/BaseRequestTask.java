/*
 * Runs a RequestCallBack's work on an AsyncTask and reduces the outcome to a code: 1 for success,
 * 2 for a failed or rejected response, 3 for cancellation or no network. runRequest produces the
 * code on the worker thread, and handleResult turns it into onSuccess or onError on the main
 * thread. The cancelled flag, set by onCancel or the cancel callbacks, suppresses both callbacks.
 * Subclasses supply only getExpectedState.
 */
package com.norlatro.layout.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.FormValidator;
import com.ylwl.fixpatch.AntilazyLoad;

public abstract class BaseRequestTask extends AsyncTask<Void, Void, Integer>
{
	private Context mContext;
	private boolean cancelled;
	private RequestCallBack callBack;
	private Object result;
	/**
	 * State string a ResultWrapper must carry to count as success. A null state is not compared
	 * and passes.
	 */
	public abstract String getExpectedState();

	public BaseRequestTask(Context context, RequestCallBack callBack)
	{
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		this.cancelled = false;
		this.callBack = callBack;
		this.mContext = context;
	}

	protected Integer runRequest(Void[] params)
	{
		// Starts at success, so a null callBack finishes with 1 and does no network work.
		int res = 1;
		try
		{
			if (this.cancelled)
			{
				res = 3;
				return res;
			}

			if (!FormValidator.isNetworkAvailable( this.mContext)) {
				res = 3;
				return res;
			}

			if (this.callBack != null)
			{
				this.result = this.callBack.doInBackground();
				if (this.result == null) {
					res = 2;
					return res;
				}

				if (!(this.result instanceof ResultWrapper)) {
					res = 2;
					return res;
				}
				if ((this.result != null) && ((this.result instanceof ResultWrapper)) && (((ResultWrapper)this.result).getError_code() != null)) {
					res = 2;
					return res;
				}

				// Example: with getExpectedState returning 0, a response whose state is 5 yields
				// 2, while one with no error code and state 0 stays 1.
				if ((this.result != null) && ((this.result instanceof ResultWrapper)) && (((ResultWrapper)this.result).getState() != null) && (!((ResultWrapper)this.result).getState().equals(getExpectedState()))){
						return res = 2;
				}

			}
		} catch (RequestException e) {
			e.printStackTrace();
			res = 2;
		}
		return res;
	}

	protected void handleResult(Integer res) {
		super.onPostExecute(res);
		try {
			int i = 0;
			String msg = "";
			// Code 1 becomes success, while 2 and 3 both go to onError with their own message. A
			// success passes the raw result with an empty message.
			if (res == 1) {
				i = 1;
				if ((this.result instanceof ResultWrapper))
					msg = ((ResultWrapper)this.result).getErrcMsg();
			} else if (res == 2) {
				i = 0;
				msg = "(MixSDK)加载失败,请稍后重试";
				if ((this.result != null) && ((this.result instanceof ResultWrapper)))
					msg = ((ResultWrapper)this.result).getErrcMsg();
			} else if (res == 3) {
				i = 2;
				msg = "(MixSDK)您的网络未连接，请先连接网络";
			}

			if ((!(this.cancelled)) && (this.callBack != null)) {
				if (i == 1)
					this.callBack.onSuccess("", this.result);
				else
					this.callBack.onError(msg, null);
			}
		}
		catch (Throwable e) {
			if ((!(this.cancelled)) && (this.callBack != null))
				this.callBack.onError("(MixSDK)加载失败,请稍后重试", null);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void handleCancelled(Integer res) {
		this.cancelled = true;
		super.onCancelled(res);
	}

	@Override
	protected Integer doInBackground(Void[] params) {
		return runRequest(params);
	}

	@Override
	protected void onPostExecute(Integer res) {
		handleResult(res);
	}

	@Override
	protected void onCancelled() {
		this.cancelled = true;
		super.onCancelled();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCancelled(Integer res) {
		handleCancelled(res);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.callBack != null)
			this.callBack.onPreExecute();
	}

	public void onCancel() {
		this.cancelled = true;
		cancel(true);
	}
}
