/*
 * Pairs an ordered goods line with its comment, each built from its own nested object, "item" or
 * "comment".
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.OrderComment;

import org.json.JSONObject;

public class OrderCommentBuilder extends BaseBuilder<OrderComment> {

    @Override
    protected OrderComment onBuild(JSONObject object) {

        OrderComment oc = new OrderComment();

        // optJSONObject returns null when the key is missing or is not an object, and that null is
        // what BuilderUnit receives.
        oc.setItem(BuilderUnit.build(OrderGoodsBuilder.class, object.optJSONObject("item")));
        oc.setComment(BuilderUnit.build(CommentBuilder.class, object.optJSONObject("comment")));

        return oc;
    }
}
