/*
 * Builds one styled CharSequence from a list of part maps, appending each part's text in order.
 * Each style or size span covers only that part's range. A null list gives an empty result.
 */
package com.norvarel.game.common.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import java.util.HashMap;
import java.util.List;

/**
 * Joins text parts, each map a part: "string" its text, "stytle" a Typeface style, "size" in px.
 */
public class SpanUtils {

    public static CharSequence build(List<HashMap<String, Object>> parts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (parts == null) {
            return builder;
        }
        for (HashMap<String, Object> part : parts) {
            Object text = part.get("string");
            // Parts without a "string" entry are skipped and add no text or spans.
            if (text == null) {
                continue;
            }
            // The start and end indices frame this part, so its spans do not reach neighbouring
            // parts.
            int start = builder.length();
            builder.append(String.valueOf(text));
            int end = builder.length();
            // Only Integer values are applied; other types are ignored. For example, "Hi " with
            // stytle 1 and then "5" with size 40 makes "Hi 5", with a bold span on 0-3 and a 40 px
            // span on 3-4.
            if (part.get("stytle") instanceof Integer) {
                builder.setSpan(new StyleSpan((Integer) part.get("stytle")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (part.get("size") instanceof Integer) {
                builder.setSpan(new AbsoluteSizeSpan((Integer) part.get("size")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
