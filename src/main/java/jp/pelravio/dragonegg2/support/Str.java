package jp.pelravio.dragonegg2.support;

import java.util.List;

public final class Str {
    private Str() {}

    /**
     * Concatenates every argument's string form, so null appends "null".
     */
    public static final String connect(Object... strings) {
        StringBuilder result = new StringBuilder();

        int max = strings.length;
        for (int i = 0; i < max; i++) {
            result.append(strings[i]);
        }
        return result.toString();
    }

    /**
     * Returns the text between "scheme{" and the last "}". For scheme "app:" and url "app:{a{b}}"
     * it returns "a{b}". Returns null when the scheme, its "{" or a "}" after it is absent.
     */
    public static String getCustomSchemeArgument(String scheme, String url) {
        String value;
        if (!url.contains(scheme)) {
            value = null;
        } else {
            String target = scheme + "{";
            int start = url.indexOf(target) + target.length();
            int end = url.lastIndexOf('}');
            value = url.indexOf(target) < 0 || end < start ? null : url.substring(start, end);
        }
        return value;
    }

    /**
     * Builds ",a,b" for ["a","b"] and strips the leading glue to get "a,b". An empty list gives
     * "".
     */
    public static String implode(List<String> stringList, String glue) {
        String result;

        if (stringList.size() == 0) {
            result = "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String s : stringList) {
                sb.append(glue).append(s);
            }
            result = sb.substring(glue.length());
        }

        return result;
    }
}
