/*
 * Shows text in a TextView with clickable #hashtag and @user spans. Each public overload builds a
 * TagListener (colour from resources or a given colour) and passes it to the private renderer. The
 * renderer runs the hashtag pass and then the user pass over one SpannableString and sets it as
 * the text. A click on a span goes back to the listener, which opens the hashtag's videos or the
 * user's details. The maxlines overload renders once, then re-renders a shortened copy when the
 * text is too long.
 */
package com.dorvira.murge;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.io.Analytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagHighlighter {

    private static void highlightTags(final TextView tv, String content, final TagListener tagListener) {
        // ClickableSpan clicks only reach onClick when the TextView uses LinkMovementMethod.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        final SpannableString spannableString = new SpannableString(content);
        highlightTags(TagType.HASHTAG, spannableString, tagListener);
        highlightTags(TagType.USER, spannableString, tagListener);
        tv.setText(spannableString);
        tv.append(" ");
    }

    /**
     * The span runs from start to end, including the # or @. onClick skips the first character, so
     * the listener gets the bare tag. For "hi #beats", group 1 is 4..9, start is 3, the span
     * covers "#beats" and the click yields "beats".
     */
    private static SpannableString highlightTag(final TagType type, final SpannableString spannableString, final int start, final int end, final TagListener tagListener) {
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String clickedTag = spannableString.subSequence(start + 1, end).toString();
                tagListener.onTagSelected(type, clickedTag);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                // The colour is read from the listener every time the span is drawn, and tag text
                // is always underlined.
                ds.setColor(tagListener.getTagColour());
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private static void highlightTags(TagType type, SpannableString spannableString, TagListener tagListener) {
        String pattern;
        int flags = 0;
        if (type == TagType.HASHTAG) {
            // A tag must follow whitespace or the start of the text and end at whitespace or the
            // end of the text. The lookahead rejects tags that are all digits or that begin or end
            // with an underscore. So "#123", "#_x", "#x_" and "#tag," are left plain, as is "a#b".
            pattern = "(?:\\s|^)(?:#(?!(?:\\d+|\\w+?_|_\\w+?)(?:\\s|$)))(\\w+)(?=\\s|$)";
        } else if (type == TagType.USER) {
            pattern = "(?:\\s|^)(?:@(?!(?:\\d+|\\w+?_|_\\w+?)(?:\\s|$)))(\\w+)(?=\\s|$)";
        } else  { // URL
            pattern = "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)";
            // Only the URL pattern gets extra flags; the hashtag and user patterns compile with
            // none.
            flags = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
        }

        Pattern tagMatcher = Pattern.compile(pattern, flags);
        Matcher matcher =  tagMatcher.matcher(spannableString);
        while (matcher.find()) {
            // Group 1 excludes the # or @, so stepping back one character brings the sigil into
            // the span.
            highlightTag(type, spannableString, matcher.start(1) - 1, matcher.end(1), tagListener);
        }
    }

    public static void highlightTags(TextView tv, String content) {
        highlightTags(tv, content, new TagListener());
    }

    public static void highlightTags(TextView tv, int color, String content) {
        highlightTags(tv, content, new TagListener(color));
    }

    /**
     * The full text is rendered first so the TextView can report its line count and layout.
     */
    public static void highlightTags(TextView tv, String content, int maxlines) {
        highlightTags(tv, content, new TagListener());

        if (tv.getLineCount() > maxlines) {
            int end = tv.getLayout().getLineVisibleEnd(maxlines - 1);
            String truncatedContent = content.substring(0, end - 3) + "...";
            highlightTags(tv, truncatedContent, new TagListener());
        }
    }

    public static class TagListener {
        /**
         * The default colour is resolved from R.color.textColor when each listener is created,
         * using the application context.
         */
        private int highlightColor = ContextCompat.getColor(MyApplication.getContext(), R.color.textColor);

        public TagListener() {
        }

        public TagListener(int highlightColor) {
            this.highlightColor = highlightColor;
        }

        /**
         * clicked has no sigil, so the hashtag branch adds "#" back before showing videos, and
         * user names are passed as they are.
         */
        public void onTagSelected(TagType type, String clicked) {
            if (type == TagType.HASHTAG) {
                Analytics.INSTANCE.sendScreenActionEvent("View Hashtag",
                        "Hashtag", clicked);
                MyApplication.showVideosByHashtag("#" + clicked);
            } else if (type == TagType.USER) {
                MyApplication.showUserDetails(clicked);
            } else { // URL
                // The URL branch shows a fixed info message.
                UiUtil.showInfo("HERE!");
            }
        }

        public int getTagColour() {
            return highlightColor;
        }
    }

    private enum TagType {USER, HASHTAG, URL }
}
