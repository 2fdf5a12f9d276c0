package com.evrenix.common.format;

public final class FormatCommon {

    private FormatCommon() {}

    /**
     * Removes the suffix (not a regex) from the end of the text, if present.
     * <br> <i>Example: "Dad_Dad_Dad" with suffix "_Dad" &rightarrow; "Dad_Dad"</i>
     * @return the text without the trailing suffix, or the text unchanged.
     */
    public static String stripSuffix(String text, String suffix) {
        // Only one trailing occurrence is removed. An empty suffix always matches and leaves the
        // text as it is.
        if (text.endsWith(suffix)) {
            text = text.substring(0, text.length() - suffix.length());
        }
        return text;
    }

    /**
     * @return the first {@code length} characters of the text, or the whole text if it is shorter.
     */
    public static String intro(String text, int length) {
        // A negative length makes substring throw StringIndexOutOfBoundsException.
        if (text.length() > length) {
            return text.substring(0, length);
        } else {
            return text;
        }
    }

    /**
     * Inserts a space between a CamelCase or PascalCase string.
     * <br> <i>Example: &nbsp; "FooBar" &rightarrow; "Foo Bar"</i>
     * @return the trimmed input string with a space inserted preceding any uppercase character after the first.
     * <br> <b>Returns an empty string if the trimmed input is empty, and null for null.</b>
     */
    public static String pascalToSpace(String text) {
        if (null == text) {
            return null;
        }
        text = text.trim();

        if (text.isEmpty()) {
            return "";
        }

        StringBuilder txt;
        int i;
        {
            txt = new StringBuilder();

            final char[] bytes = text.toCharArray();

            txt.append(bytes[0]);
            for (i = 1; i < bytes.length; i++) {
                final char c = bytes[i];

                // Every uppercase letter after the first gets a space, so "ABCFoo" becomes "A B C
                // Foo".
                if (Character.isUpperCase(c)) {
                    txt.append(' ');
                }
                txt.append(c);
            }
        }

        return txt.toString();
    }

    /**
     * Strips the suffix (non-regex) from the text and inserts a " " (space) before any
     * uppercase characters.
     * @return the new string with the suffix removed and " "'s in place.
     */
    public static String pascalToSpace(String text, String suffixToStrip) {
        // The suffix is stripped before trimming, so "FooDialog " keeps "Dialog" when stripping
        // "Dialog" and becomes "Foo Dialog".
        text = stripSuffix(text, suffixToStrip);
        text = pascalToSpace(text);
        return text;
    }

}
