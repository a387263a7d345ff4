/*
 * Maps the signed-in user's profile fields and authentication token onto a Session.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Session;

import org.json.JSONObject;

public class SessionBuilder extends BaseBuilder<Session> {

    @Override
    protected Session onBuild(JSONObject object) {

        Session session = new Session();

        // A numeric id and a string uid are kept as two separate fields.
        session.setId(object.optInt("id"));
        session.setUid(object.optString("uid"));
        session.setBio(object.optString("bio"));
        session.setName(object.optString("name"));
        session.setEmail(object.optString("email"));
        session.setMobilePhone(object.optString("mobile_phone"));
        session.setGender(object.optString("gender"));
        session.setAvatar(object.optString("avatar"));
        // The token is stored as given; a missing key yields an empty string, so an absent token
        // looks the same as a blank one.
        session.setAuthenticationToken(object.optString("authentication_token"));

        return session;
    }
}
