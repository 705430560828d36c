/*
 * Styles hashtags in a TextView. A text watcher reruns after every edit, removes the hashtag spans
 * it placed before, and adds one span for each '#' followed by letters, digits or underscores. The
 * marker interface lets the removal pick out only these spans, so other URL or bold spans in the
 * text are left untouched.
 */
package com.allavo.util;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AMDTextUtils {

    /**
     * A hashtag link opens this URI with the tag (without '#') as its fragment; AMDHashtagActivity
     * reads it back with getEncodedFragment.
     */
    public static final String HASHTAG_URI = "com.allavo://hashtag#";

    /**
     * Group 1 is the tag without the '#'. For "#beach_day fun" the pattern matches "#beach_day",
     * and group 1 is "beach_day".
     */
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    /**
     * Marks every hashtag of the text set or typed from now on: in bold, or as a link to
     * the hashtag feed when clickable.
     */
    public static void setHashtagsCompatibility(TextView textView, final boolean clickable) {
        if (clickable) {
            // Without a link movement method the URL spans would show, but taps would not reach
            // them.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Old spans are cleared first, so an edit that shortens or breaks a tag does not
                // leave stale styling behind.
                for (HashtagSpan span : s.getSpans(0, s.length(), HashtagSpan.class)) {
                    s.removeSpan(span);
                }
                Matcher matcher = HASHTAG_PATTERN.matcher(s);
                while (matcher.find()) {
                    CharacterStyle style = clickable ? new HashtagLinkSpan(HASHTAG_URI + matcher.group(1))
                            : new HashtagBoldSpan();
                    s.setSpan(style, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        });
    }

    private interface HashtagSpan {
    }

    private static class HashtagLinkSpan extends URLSpan implements HashtagSpan {
        HashtagLinkSpan(String url) {
            super(url);
        }
    }

    private static class HashtagBoldSpan extends StyleSpan implements HashtagSpan {
        HashtagBoldSpan() {
            super(Typeface.BOLD);
        }
    }
}
