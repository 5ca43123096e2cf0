// Stand-in for the Facebook SDK's GraphResponse: the JSON answer of a stand-in Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Null when the request had no token.
     */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
