// Stand-in for the Places SDK (1.x/2.x API) class
// com.google.android.libraries.places.api.model.AutocompletePrediction: a place whose name matched
// the typed query. The texts carry the given style over the matched part, or none for a null style.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String match;

    private AutocompletePrediction(String placeId, String primaryText, String secondaryText, String match) {
        this.placeId = placeId;
        this.primaryText = primaryText == null ? "" : primaryText;
        this.secondaryText = secondaryText == null ? "" : secondaryText;
        this.match = match;
    }

    /**
     * match is the part of the texts that the query matched.
     */
    public static AutocompletePrediction newInstance(String placeId, String primaryText, String secondaryText, String match) {
        return new AutocompletePrediction(placeId, primaryText, secondaryText, match);
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, style);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return styled(secondaryText, style);
    }

    public SpannableString getFullText(CharacterStyle style) {
        return styled(secondaryText.isEmpty() ? primaryText : primaryText + ", " + secondaryText, style);
    }

    private SpannableString styled(String text, CharacterStyle style) {
        SpannableString result = new SpannableString(text);
        if (style == null || match == null || match.isEmpty()) {
            return result;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        String needle = match.toLowerCase(Locale.ROOT);
        int at = lower.indexOf(needle);
        while (at >= 0 && at + needle.length() <= text.length()) {
            result.setSpan(CharacterStyle.wrap(style), at, at + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            at = lower.indexOf(needle, at + needle.length());
        }
        return result;
    }
}
