/*
 * Holds one server reply: raw JSON text plus values a caller can set directly (code, data, list
 * and extra). Getters that read the JSON parse it once into jsonObject on first use and reuse it
 * afterwards. Each getter swallows JSONException and returns a fallback: 0, "", null or -1.
 */
package com.net.request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse<T>
{

    private int code;
    private T data;
    private List<T> list;
    /**
     * With this default, a response whose JSON was never set reports ErrCode 0 from getErrCode.
     */
    private String json = "{\"ErrCode\":0}";
    private Object extra;
    private JSONObject jsonObject;

    public ApiResponse()
    {
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setData(T data)
    {
        this.data = data;
    }

    public void setJson(String json)
    {
        this.json = json;
    }

    public void setList(List<T> list)
    {
        this.list = list;
    }

    public int getInt(String name)
    {
        // Stays 0 when the JSON cannot be parsed, the key is missing or the value is not numeric.
        int result = 0;

        try
        {
            if (jsonObject == null)
            {
                jsonObject = new JSONObject(json);
            }
            result = jsonObject.getInt(name);
        }
        catch (JSONException ex)
        {
        }

        return result;
    }

    public String getJson()
    {
        return json;
    }

    public <T2> void setExtra(T2 extra)
    {
        this.extra = extra;
    }

    public T getData()
    {
        // A value passed to setData wins. Otherwise "Data" is read from the JSON, cast to T
        // without a check and kept in data. A wrong T only shows up as a ClassCastException where
        // the caller uses the result.
        T result = data;

        try
        {
            if (result == null)
            {
                if (jsonObject == null)
                {
                    jsonObject = new JSONObject(json);
                }
                data = (T) jsonObject.get("Data");
                result = data;
            }
        }
        catch (JSONException ex)
        {
        }

        return result;
    }

    public String getString(String name)
    {
        // Stays "" when the key is missing or the JSON cannot be parsed.
        String result = "";
        try
        {
            if (jsonObject == null)
            {
                jsonObject = new JSONObject(json);
            }
            result = jsonObject.getString(name);
        }
        catch (JSONException ex)
        {
        }
        return result;
    }

    public List<T> getList()
    {
        return list;
    }

    public <T2> T2 getExtra()
    {
        return (T2) extra;
    }

    public int getErrCode()
    {
        // A non-zero code returns -1 without reading the JSON. With code 0 and the default JSON,
        // getInt yields 0. With code 0 and JSON lacking ErrCode, the result is also 0.
        int errCode = -1;

        if (code == 0)
        {
            errCode = getInt("ErrCode");
        }

        return errCode;
    }

    public String getErrMsg()
    {
        return getString("ErrMsg");
    }

    public JSONObject getDataObject()
    {
        // Stays null when "Data" is missing or is not an object; getDataArray behaves the same way
        // for arrays.
        JSONObject dataObject = null;

        try
        {
            if (jsonObject == null)
            {
                jsonObject = new JSONObject(json);
            }
            dataObject = jsonObject.getJSONObject("Data");
        }
        catch (JSONException ex)
        {
        }

        return dataObject;
    }

    public JSONArray getDataArray()
    {
        JSONArray dataArray = null;

        try
        {
            if (jsonObject == null)
            {
                jsonObject = new JSONObject(json);
            }
            dataArray = jsonObject.getJSONArray("Data");
        }
        catch (JSONException ex)
        {
        }

        return dataArray;
    }

    public Map<String, String> getDataMap()
    {
        Map<String, String> dataMap = null;

        try
        {
            if (jsonObject == null)
            {
                jsonObject = new JSONObject(json);
            }
            Map<String, String> result = new HashMap<>();
            JSONObject data = jsonObject.getJSONObject("Data");
            Iterator<String> keys = data.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                // Every value is turned into its text. A nested object becomes its JSON string and
                // a JSON null becomes "null".
                result.put(key, "" + data.get(key));
            }
            // An empty Data object returns null, not an empty map, so callers cannot tell it apart
            // from a missing or unparsable Data.
            dataMap = result.size() > 0 ? result : null;
        }
        catch (JSONException ex)
        {
        }

        return dataMap;
    }
}
