/*
 * Fills {name} placeholders in a URL template by position. Placeholder names are ignored, and the
 * nth match takes the nth value.
 */
package com.cydavio.library.http.extra;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL模板：把 {name} 占位符按顺序替换成给定的值
 */
public class UriTemplate {

    /**
     * Matches braces around a name containing no slash or brace, so "{id}" matches and "{a/b}"
     * does not.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\{([^/{}]+)\\}");

    private final String mTemplate;

    public UriTemplate(String template) {
        mTemplate = template;
    }

    public String expand(Object... values) {
        Matcher matcher = VARIABLE.matcher(mTemplate);
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        // Example: "/user/{id}/post/{pid}" with (7, 9) gives "/user/7/post/9"; extra values are
        // ignored.
        while (matcher.find()) {
            if (i >= values.length) {
                throw new IllegalArgumentException("Not enough values to expand " + mTemplate);
            }
            Object value = values[i++];
            // A null value becomes an empty string, and quoteReplacement keeps any "$" or "\" in a
            // value literal.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
