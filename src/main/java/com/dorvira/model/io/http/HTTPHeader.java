package com.dorvira.model.io.http;

import androidx.core.util.Pair;

/**
 * A response header: first is the name, second is the value.
 */
public class HTTPHeader extends Pair<String, String> {
    public HTTPHeader(String name, String value) {
        super(name, value);
    }
}
