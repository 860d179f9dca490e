/*
 * Key/value pair of strings used for request parameters.
 */
package com.dorvira.model.io.http;

import androidx.core.util.Pair;

    public class StringPair extends Pair<String, String> {
        public StringPair(String key, String value) {
            super(key, value);
        }
    }
