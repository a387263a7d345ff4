/*
 * Sends the app's API requests and turns JSON replies into Response objects. send wraps a
 * BaseRequest in an AsyncTask. In the background, that task joins the API host with the request's
 * API type, sends it by GET or POST through the shared HttpClientProxy, and builds a Response from
 * the JSON reply. Back on the main thread, the request's success or failure callback receives the
 * result. Each task is recorded under its Context from creation until it finishes, so cancel can
 * stop all of that Context's pending requests. onInit must run before any request, and onExit
 * shuts the client down.
 */
package com.gardafen.android.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.gardafen.android.R;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Session;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.ResponseBuilder;
import com.gardafen.android.constant.AppConstant;
import com.gardafen.android.http.HttpClientProxy;
import com.gardafen.android.http.HttpException;
import com.gardafen.android.http.HttpResponseProxy;
import com.gardafen.android.interfaces.IManager;
import com.gardafen.android.request.BaseRequest;
import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager implements IManager {
	/**
	 * Values that BaseRequest.getHttpMethod is matched against in sendRequest.
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	
	private HttpClientProxy mHttpClientProxy;
	/**
	 * Pending tasks per Context; an entry is dropped once its list empties, or on cancel.
	 */
	private Map<Context,List<HttpRequestTask>> mRequestMap;
	
	@Override
	public void onInit() {
		mHttpClientProxy = new HttpClientProxy();
		mRequestMap = new HashMap<Context,List<HttpRequestTask>>();
	}

	@Override
	public void onExit() {
		mHttpClientProxy.shutdown();
	}
	
	/** The API host: the setting gardafen.api_host, by default the app's server. */
	public static String getApiHost() {
		return System.getProperty("gardafen.api_host", "https://www.appservice.example");
	}

	/** Qiniu form uploads go to the API host too; no upload logs are sent to Qiniu. */
	public Configuration getUploadConfiguration() {
		// This is a static library flag, so turning recording off applies to every upload
		// configuration in the process.
		Config.isRecord = false;
		String host = getApiHost();
		return new Configuration.Builder().zone(new FixedZone(new String[] {host.replaceFirst("^https?://", "")}))
				.useHttps(host.startsWith("https:")).build();
	}

	public void initDefaultHeaders() {
		// Needs a session already held by the config manager; its token and uid become the
		// client's default headers until removeDefaultHeaders is called.
		Session session = GardaFenApplication.getConfigManager().getSession();
		List<BasicHeader> headers = new ArrayList<BasicHeader>();
		headers.add(new BasicHeader("Http-X-User-Access-Token", session.getAuthenticationToken()));
		headers.add(new BasicHeader("Http-X-User-Access-Login", session.getUid()));
		
		mHttpClientProxy.setDefaultHeaders(headers); 
	}
	
	public void removeDefaultHeaders() {
		mHttpClientProxy.removeDefaultHeaders();
	}
	
	public HttpResponseProxy sendGetRequest(String url) throws HttpException {
		return mHttpClientProxy.sendGetRequest(url);
	}
	
	public HttpResponseProxy sendGetRequest(String url, JSONObject jsonObject) throws HttpException {
		return mHttpClientProxy.sendGetRequest(buildGetRequestUrl(url, jsonObject));
	}
	
	public HttpResponseProxy sendPostRequest(String url, JSONObject jsonObject) throws HttpException {
		return mHttpClientProxy.sendPostRequest(url, jsonObject);
	}
	
	public HttpResponseProxy sendPostRequest(String url, Map<String,File> files) throws HttpException {
		return mHttpClientProxy.sendPostRequest(url, files);
	}
	
	/**
	 * Appends each key as a query parameter, its value URL-encoded as UTF-8. For example, "/a" with
	 * {"p":1,"q":"x"} gives "/a?p=1&q=x", and key order follows the JSONObject. A url that already
	 * has a query still gets '?'.
	 */
	private String buildGetRequestUrl(String url, JSONObject jsonObject) throws HttpException {
		StringBuilder stringBuilder = new StringBuilder(url);
		if (jsonObject != null) {
			String key;
			String value;
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = jsonObject.keys();
			while(iterator.hasNext()) {
				key = iterator.next();
				value = jsonObject.optString(key);
				
				// The builder's length equals url's only before the first parameter is added, so
				// only that parameter gets '?'.
				stringBuilder.append(stringBuilder.length() == url.length() ? "?" : "&");
				stringBuilder.append(key).append("=");
				try {
					stringBuilder.append(URLEncoder.encode(value, AppConstant.DEFAULT_CHARSET));
				} catch (UnsupportedEncodingException e) {
					throw new HttpException(e);
				}
			}
			return stringBuilder.toString();
		} else {
			return stringBuilder.toString();
		}
	}
	
	/**
	 * Wraps a string resource as a failed Response, the form that onPostExecute passes to
	 * onRequestFailed.
	 */
	public Response obtainErrorResponse(int resource) {
		Response response = new Response();
		response.setMessage(GardaFenApplication.getInstance().getString(resource));
		response.setSuccess(false);
		return response;
	}
	
	/**
	 * Returns null for a method other than GET or POST, and sends no request in that case.
	 */
	private String sendRequest(String url, int httpMethod, JSONObject jsonObject) throws HttpException {
		String result = null;
		switch (httpMethod) {
		case HttpManager.GET:
			result = sendGetRequest(url,jsonObject).asString();
			break;
		case HttpManager.POST:
			result = sendPostRequest(url,jsonObject).asString();
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Creates the Context's list on first use.
	 */
	private void addRequestMap(Context context,HttpRequestTask httpRequestTask) {
		List<HttpRequestTask> requestList = mRequestMap.get(context);
		if (requestList == null) {
			requestList = new LinkedList<HttpRequestTask>();
			mRequestMap.put(context, requestList);
		}
		
		requestList.add(httpRequestTask);
	}
	
	private void removeRequestMap(Context context,HttpRequestTask httpRequestTask) {
		List<HttpRequestTask> requestList = mRequestMap.get(context);
		if (requestList != null) {
			requestList.remove(httpRequestTask);
			
			// Drops an emptied list so the map no longer holds on to the Context.
			if (requestList.size() == 0) {
				mRequestMap.remove(context);
			}
		}
	}
	
	public void cancel(Context context) {
		List<HttpRequestTask> requestList = mRequestMap.get(context);
		if (requestList != null) {
			// cancel(true) may interrupt doInBackground. A cancelled AsyncTask gets onCancelled
			// instead of onPostExecute, so these tasks will not unregister themselves, and the
			// whole entry is removed here instead.
			for (HttpRequestTask httpRequestTask : requestList) {
				httpRequestTask.cancel(true);
			}
			
			mRequestMap.remove(context);
		}
	}
	
	public void send(Context context, BaseRequest baseRequest) {
		// The constructor registers the task before execute runs, so cancel can reach it even
		// before it starts.
		HttpRequestTask httpRequestTask = new HttpRequestTask(context, baseRequest);
		httpRequestTask.execute();
	}
	
	private class HttpRequestTask extends AsyncTask<Void, Void, Response> {
		private Context mContext;
		private BaseRequest mBaseRequest;
		public HttpRequestTask(Context context, BaseRequest baseRequest) {
			mContext = context;
			mBaseRequest = baseRequest;
			addRequestMap(mContext, this);
		}

		@Override
		protected Response doInBackground(Void... params) {
			Response response;
			try {
		    	String url = getApiHost() + mBaseRequest.getApiType();
				int httpMethod = mBaseRequest.getHttpMethod();
				JSONObject jsonRequest = mBaseRequest.onBuildRequest();
				String result = sendRequest(url, httpMethod, jsonRequest);
				JSONObject jsonResponse = new JSONObject(result);
				response = BuilderUnit.build(ResponseBuilder.class, jsonResponse);
			} catch (HttpException e) {
				response = obtainErrorResponse(R.string.network_error);
			} catch (JSONException e) {
				response = obtainErrorResponse(R.string.json_parse_error);
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(Response response) {
			// Unregisters first, so while the callbacks run the map lists only tasks that are
			// still pending.
			removeRequestMap(mContext, this);
			if (response.isSuccess()) {
				try {
					mBaseRequest.onRequestSuccess(response);
				} catch (JSONException e) {
					response = obtainErrorResponse(R.string.json_parse_error);
					mBaseRequest.onRequestFailed(response);
				}
			} else {
				mBaseRequest.onRequestFailed(response);
			}
		}
	}
}
