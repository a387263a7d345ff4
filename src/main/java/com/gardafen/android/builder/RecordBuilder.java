/*
 * Reads the "context" text and "time" string of one entry into a Record; OrderRefundDetailBuilder
 * feeds it elements of its "entries" array.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Record;

import org.json.JSONObject;

public class RecordBuilder extends BaseBuilder<Record> {

    @Override
    protected Record onBuild(JSONObject object) {

        Record record = new Record();

        record.setContext(object.optString("context"));
        record.setTime(object.optString("time"));

        return record;
    }
}
