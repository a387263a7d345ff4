/*
 * Wraps one Apache DefaultHttpClient set up with a pooled, thread-safe connection manager, fixed
 * timeouts and a retry policy, and offers one method per request type. Each send method builds the
 * request, executes it synchronously and returns the response wrapped in HttpResponseProxy
 * whatever its status code. Any exception thrown while building or executing is rethrown as
 * HttpException. Headers given to setDefaultHeaders go out with every later request until removed.
 * Because connections are pooled, a response body has to be read or consumed before its connection
 * can be reused, and shutdown closes the pool for good.
 */
package com.gardafen.android.http;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpClientProxy {

    /**
     * Used both as the TCP connect timeout and as the longest wait to get a connection from the
     * pool, in milliseconds.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 30 * 1000;

    /**
     * Read timeout: the longest wait for data on an open socket.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;

    /**
     * Applied both per route and as the pool total, so a single host may hold all 10 connections
     * and an 11th concurrent request waits up to DEFAULT_CONNECTION_TIMEOUT for one.
     */
    private static final int DEFAULT_MAX_CONNECTIONS = 10;

    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8 * 1024;

    /**
     * executionCount counts attempts already made, so a retry is allowed only after attempts 1 and
     * 2, giving at most 3 attempts.
     */
    private static final int DEFAULT_MAX_RETRIES = 3;

    private DefaultHttpClient mHttpClient;

    /**
     * A NoHttpResponseException is always retried while under the limit, and an SSL handshake
     * failure never is. Any other IOException is retried only for requests without a body, such as
     * GET and DELETE, so a PUT or POST is resent only when no response came back at all. Example:
     * a GET failing with a socket timeout on attempt 2 is retried, but on attempt 3 it is not.
     */
    private static HttpRequestRetryHandler sHttpRequestRetryHandler = new HttpRequestRetryHandler() {
        @Override
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            boolean retry = false;
            if (executionCount < DEFAULT_MAX_RETRIES) {
                if (exception instanceof NoHttpResponseException) {
                    retry = true;
                } else if (!(exception instanceof SSLHandshakeException)) {
                    HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
                    if (!(request instanceof HttpEntityEnclosingRequest)) {
                        retry = true;
                    }
                }
            }
            return retry;
        }
    };

    public HttpClientProxy() {
        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS));
        ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
        // Disables Nagle's algorithm so small requests are sent at once instead of being held for
        // coalescing.
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Standard ports for the two schemes; https uses the library's default SSL socket factory.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe manager lets several threads share this client, each borrowing its own
        // pooled connection.
        ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        mHttpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
        mHttpClient.setHttpRequestRetryHandler(sHttpRequestRetryHandler);
    }

    public void shutdown() {
        // Closes every pooled connection; requests made through this instance afterwards fail.
        mHttpClient.getConnectionManager().shutdown();
    }

    public void setDefaultHeaders(List<BasicHeader> headers) {
        // Replaces any earlier list; the headers are added to each request executed from now on.
        mHttpClient.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, headers);
    }

    public void removeDefaultHeaders() {
        mHttpClient.getParams().removeParameter(ClientPNames.DEFAULT_HEADERS);
    }

    public HttpResponseProxy sendGetRequest(String url) throws HttpException {
        try {
            // HttpGet rejects a malformed URL with IllegalArgumentException, which the catch below
            // turns into HttpException just like an I/O error.
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = mHttpClient.execute(httpGet);
            HttpResponseProxy response = new HttpResponseProxy(httpResponse);
            return response;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    public HttpResponseProxy sendPutRequest(String url, List<NameValuePair> data) throws HttpException {
        try {
            HttpPut httpPut = new HttpPut(url);
            // The pairs are sent form-encoded in UTF-8, so name="a b" and x="1" become
            // name=a+b&x=1.
            HttpEntity httpEntity = new UrlEncodedFormEntity(data, HTTP.UTF_8);
            httpPut.setEntity(httpEntity);
            HttpResponse httpResponse = mHttpClient.execute(httpPut);
            HttpResponseProxy response = new HttpResponseProxy(httpResponse);
            return response;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    public HttpResponseProxy sendPostRequest(String url, List<NameValuePair> data) throws HttpException {
        try {
            HttpPost httpPost = new HttpPost(url);
            HttpEntity httpEntity = new UrlEncodedFormEntity(data, HTTP.UTF_8);
            httpPost.setEntity(httpEntity);
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            HttpResponseProxy response = new HttpResponseProxy(httpResponse);
            return response;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    public HttpResponseProxy sendPostRequest(String url, JSONObject jsonObject) throws HttpException {
        try {
            HttpPost httpPost = new HttpPost(url);
            // Set on the request itself so the body is labelled application/json; the JSON text is
            // encoded as UTF-8.
            httpPost.setHeader("Content-Type", "application/json");
            StringEntity httpEntity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
            httpPost.setEntity(httpEntity);
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            HttpResponseProxy response = new HttpResponseProxy(httpResponse);
            return response;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    public HttpResponseProxy sendPostRequest(String url, Map<String, File> files) throws HttpException {
        try {
            HttpPost httpPost = new HttpPost(url);
            MultipartEntity httpEntity = new MultipartEntity();
            // Each map entry becomes one part named by its key and holding that file's contents;
            // an empty map sends a multipart body with no parts, and a file that cannot be read
            // fails during execute and surfaces as HttpException.
            for (Entry<String, File> file : files.entrySet()) {
                httpEntity.addPart(file.getKey(), new FileBody(file.getValue()));
            }
            httpPost.setEntity(httpEntity);
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            HttpResponseProxy response = new HttpResponseProxy(httpResponse);
            return response;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    public HttpResponseProxy sendDeleteRequest(String url) throws HttpException {
        try {
            HttpDelete httpDelete = new HttpDelete(url);
            // Like GET, a DELETE carries no body, so the retry handler may resend it after an I/O
            // error.
            HttpResponse httpResponse = mHttpClient.execute(httpDelete);
            HttpResponseProxy response = new HttpResponseProxy(httpResponse);
            return response;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }
}
