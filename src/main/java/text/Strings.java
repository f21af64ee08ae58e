package text;

public final class Strings {
    private Strings() {
    }

    /**
     * Index of the last c in text at or before startIndex, or -1. Bit 2 of defaults marks
     * startIndex as not given, so the whole text is searched; bit 4 marks the case flag as not
     * given, so the match is case-sensitive.
     */
    public static int lastIndexOf(CharSequence text, char c, int startIndex, int defaults) {
        int from = (defaults & 2) != 0 ? text.length() - 1 : Math.min(startIndex, text.length() - 1);
        for (int i = from; i >= 0; i--) {
            if (text.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }
}
