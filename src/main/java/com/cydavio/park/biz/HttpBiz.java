/*
 * Shared HTTP plumbing for the request classes: subclasses call doPost, doGet, doUpload or
 * doLoadFile, and replies come back through onResponse or onFailure. A lazily created HttpManager
 * unwraps each reply's JSON envelope and keeps the session cookie. On success it moves info into
 * data with code 200; otherwise it moves message into error with code 90001. The internal listener
 * then routes each reply by its code and by whether it carries a file. When mIsShowLoading is set,
 * a loading broadcast is shown around each post, upload and download, then hidden on the reply.
 */
package com.cydavio.park.biz;

import android.text.TextUtils;

import com.cydavio.library.activity.BaseUtils;
import com.cydavio.library.http.HttpManager;
import com.cydavio.library.http.listener.OnHttpListener;
import com.cydavio.library.http.listener.OnHttpProgressUpdateListener;
import com.cydavio.library.http.model.FormBody;
import com.cydavio.library.http.model.HttpParams;
import com.cydavio.library.http.model.Request;
import com.cydavio.library.http.model.Response;
import com.cydavio.park.app.App;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

abstract class HttpBiz extends BaseBiz {
	private static final int SUCC = 100;
	private HttpManager mHttpManager;
	public String mCookie;
	/**
	 * Defaults to true, so loading broadcasts are sent unless isShowLoading(false) is called.
	 */
	private boolean mIsShowLoading = true;
	/**
	 * Passed along with every loading broadcast. It stays null when the no-argument constructor is
	 * used and setLoadingActivity is never called.
	 */
	private Class<?> mLoadingCls;

	public HttpBiz(Class<?> cls) {
		this.mLoadingCls = cls;
	}

	public HttpBiz(){

	}

	private OnHttpListener httpListener = new OnHttpListener() {

		@Override
		public void onResponse(Request request, Response response) {
			// Only 200 counts as success. parseResponse turns a false success flag into 90001, so
			// such replies land in onFailure with the server's message.
			if(response.responseCode==200) {
				if (response.file == null) {
					HttpBiz.this.onResponse(response.data, request.requestCode);
				} else {
					HttpBiz.this.onResponse(response.file, response.responseCode,
							request.requestCode);
				}
			}else{
				HttpBiz.this.onFailure(response.error, response.responseCode, request.requestCode);
			}

			// Runs for success and failure alike, closing the indicator that the request opened.
			if (mIsShowLoading)
				BaseUtils.sendProgressBroadcast(App.getInstance(), false,
						mLoadingCls);
		}
	};

	private OnHttpProgressUpdateListener httpDownFileListener = new OnHttpProgressUpdateListener() {
		@Override
		public boolean onProgressUpdate(Request request, long doneBytes,
				long totalBytes) {
			return HttpBiz.this.onProgressUpdate(request, doneBytes, totalBytes);
		}
	};

	protected final void doPost(String url, HttpParams param) {
		if (param == null) {
			param = new HttpParams();
		}
		getHttpManager().request("POST", url, param);

		if (mIsShowLoading)
			BaseUtils.sendProgressBroadcast(App.getInstance(), true, mLoadingCls);
	}

	/**
	 * Unlike doPost, this sends no loading broadcast, yet the shared listener still sends a hide
	 * broadcast when the reply arrives.
	 */
	protected final void doGet(String url, HttpParams param){
		if (param == null) {
			param = new HttpParams();
		}
		getHttpManager().request("GET", url, param);
	}


	public abstract void onFailure(String error, int responseCode,
								   int requestCode);

	public abstract void onResponse(String data, int requestCode);

	public void onResponse(File file, int responseCode, int requestCode) {

	}

	public boolean onProgressUpdate(Request request, long doneBytes,
			long totalBytes) {
		return false;
	}

	public HttpManager getHttpManager() {
		if (mHttpManager == null) {
			mHttpManager = new HttpManager(httpListener) {
				@Override
				public Response parseResponse(Response response) throws JSONException {
					// Keeps only the first segment of the session header; for example, "id=abc;
					// Path=/" becomes "id=abc".
					mCookie = response.sessionId;
					if (!TextUtils.isEmpty(mCookie)) {
						mCookie = mCookie.split(";")[0];
					}
					JSONObject json = new JSONObject(response.data);
					// A missing or null success flag fails parsing. A reply of {"success":true}
					// with no info yields empty data.
					if (json.isNull("success")) {
						throw new JSONException("error to parse!");
					}
					if (json.getBoolean("success")==true) {
						if (json.has("info")) {
							response.data = json.getString("info");
						}else {
							response.data = "";
						}
						response.responseCode=200;
					} else {
						response.responseCode=90001;
						if (!json.isNull("message")){
							response.error = json.getString("message");
						}else {
							response.error ="";
						}

					}
					return response;
				}
			};
		}
		return mHttpManager;
	}

	protected final void doUpload(String url, List<String> files) {
		FormBody form = new FormBody();
		for (String path : files) {
			form.addPart("files", new File(path));
		}
		// Adds the stored token as an appToken header on the shared config before sending the
		// files as multipart parts named files.
		getHttpManager().getHttpConnectionConfig().addHeader("appToken",getCurrentTokenInfo());
		getHttpManager().request("POST", url, form);

		if (mIsShowLoading)
			BaseUtils.sendProgressBroadcast(App.getInstance(), true, mLoadingCls);
	}

	public final void doLoadFile(String url, String filePath, String etag) {
		getHttpManager().setListener(httpListener);
		getHttpManager().setHttpProgressUpdateListener(httpDownFileListener);
		getHttpManager().downloadFile(url, filePath, etag);
		if (mIsShowLoading)
			BaseUtils
					.sendProgressBroadcast(App.getInstance(), true, mLoadingCls);
	}

	public String getCookie() {
		return mCookie;
	}

	/**
	 * Sends the given value as a Cookie header on later requests. It does not change mCookie,
	 * which is what getCookie returns.
	 */
	public void setCookie(String mCookie) {
		getHttpManager().getHttpConnectionConfig().addHeader("Cookie", mCookie);
	}

	public void isShowLoading(boolean isLoading) {
		mIsShowLoading = isLoading;
	}

	public void setLoadingActivity(Class<?> cls) {
		this.mLoadingCls = cls;
	}

	public void addRequestCode(int code) {
		getHttpManager().addRequestCode(code);
	}
}
