/*
 * Ordered list of key/value pairs that may repeat keys, turned into a URL-encoded string by format
 * or read directly by HTTPRequest to build a form body.
 */
package com.dorvira.model.io.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {


    List<StringPair> params = new ArrayList<>();

    public RequestParams() {
    }

    public RequestParams(String ... pairs) {
        this();
        // Arguments alternate key, value: ("a","1","b","2") adds a=1 and b=2; an odd count throws
        // on the last key.
        for (int i = 0; i < pairs.length; i += 2)
            this.add(pairs[i], pairs[i + 1]);
    }

    public String format() {
        return format("utf-8");
    }

    /**
     * Encodes each key and value, so ("q","a b") gives "q=a+b"; an unknown charset prints the
     * trace and returns the pairs built so far.
     */
    public String format(String charset) {

        String str = "";
        try {
            for (int i = 0; i < params.size(); i++) {
                if (i > 0) str += "&";
                str += URLEncoder.encode(params.get(i).first, charset) + "=" +
                        URLEncoder.encode(params.get(i).second, charset);
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Adds one pair per value under key + "[]", so ("ids", {3, 7}) adds ids[]=3 and ids[]=7.
     */
    public void add(String key, long[] values)
    {
        for (int i = 0; i < values.length; i++)
            add(key + "[]", values[i] + "");
    }

    public void add(String key, String value)
    {
        // Nulls are stored as empty strings so format never encodes a null.
        if (key == null) key = "";
        if (value == null) value = "";

        params.add(new StringPair(key, value));
    }

}
