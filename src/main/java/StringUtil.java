public final class StringUtil {
    /**
     * Drops what stands before the first '<' (a byte-order mark, blank lines), so the parser
     * reads the XML from its first character.
     */
    public static String normalize(String s) {
        int idx = s.indexOf('<');
        return (idx > 0) ? s.substring(idx) : s;
    }
}
