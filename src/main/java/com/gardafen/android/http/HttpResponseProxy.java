/*
 * Wraps an Apache HttpResponse and reads its status, length and body, either as a raw stream or as
 * one UTF-8 string; asString also consumes the entity, which frees the pooled connection behind
 * it.
 */
package com.gardafen.android.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.protocol.HTTP;

public class HttpResponseProxy {

    private HttpResponse mHttpResponse;

    public HttpResponseProxy(HttpResponse httpResponse) {
        mHttpResponse = httpResponse;
    }

    public long getContentLength() {
        HttpEntity httpEntity = mHttpResponse.getEntity();
        // Returns 0 when the response has no body; an entity of unknown length reports a negative
        // value, which is passed through unchanged.
        return httpEntity != null ? httpEntity.getContentLength() : 0;
    }

    public int getStatusCode() {
        StatusLine statusLine = mHttpResponse.getStatusLine();
        return statusLine.getStatusCode();
    }

    public InputStream asStream() throws HttpException {
        InputStream stream = null;
        try {
            HttpEntity httpEntity = mHttpResponse.getEntity();
            // Returns null for a response with no body; otherwise the caller reads and closes the
            // stream.
            stream = httpEntity != null ? httpEntity.getContent() : null;
        } catch (IllegalStateException e) {
            throw new HttpException(e.getMessage(), e);
        } catch (IOException e) {
            throw new HttpException(e.getMessage(), e);
        }
        return stream;
    }

    public String asString() throws HttpException {
        try {
            HttpEntity httpEntity = mHttpResponse.getEntity();
            if (httpEntity == null) {
                // A missing body or a missing content stream both raise an HttpException with no
                // message.
                throw new HttpException();
            }
            InputStream inputStream = httpEntity.getContent();
            if (inputStream == null) {
                throw new HttpException();
            }

            // Always decoded as UTF-8, whatever charset the response declares.
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, HTTP.UTF_8));
            int contentLength = (int) httpEntity.getContentLength();
            // A negative length means the size is unknown, for example a chunked body, and the
            // builder then starts at 4096 chars; a 250-byte body starts it at 250.
            if (contentLength < 0) {
                contentLength = 4096;
            }
            StringBuilder buffer = new StringBuilder(contentLength);
            try {
                char[] tmp = new char[1024];
                int l;
                // Reads 1024 chars at a time until read returns -1 at the end of the stream.
                while ((l = reader.read(tmp)) > 0) {
                    buffer.append(tmp, 0, l);
                }
            } finally {
                reader.close();
            }
            // Releases the entity so its connection can return to the pool.
            httpEntity.consumeContent();
            return buffer.toString();
        } catch (IOException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }
}
