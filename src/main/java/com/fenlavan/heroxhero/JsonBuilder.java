/*
 * Wraps a JSONObject so callers can add key/value pairs without handling JSONException, then read
 * the result back as a JSON string.
 */
package com.fenlavan.heroxhero;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder
{
    JSONObject jObj;
    public JsonBuilder()
    {
        jObj = new JSONObject();
    }

    public void AddData(String key, Object value)
    {
        try
        {
            jObj.put(key, value);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    public String GetJsonToString()
    {
        return jObj.toString();
    }
}
