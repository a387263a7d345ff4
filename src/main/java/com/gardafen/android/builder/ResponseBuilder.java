/*
 * Wraps a generic reply: a success flag, a message, and the "response" field as text.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Response;

import org.json.JSONObject;

public class ResponseBuilder extends BaseBuilder<Response> {

    @Override
    protected Response onBuild(JSONObject object) {

        Response rep = new Response();

        rep.setSuccess(object.optBoolean("success"));
        rep.setMessage(object.optString("message"));
        // The key is "response" but the value goes to setBody; optString would keep a nested
        // object here as its JSON text.
        rep.setBody(object.optString("response"));

        return rep;
    }

}
