// Stand-in for the kr.co.hs helper library's string converter (not served anywhere): turns an id into a
// valid push-topic name by replacing every character outside [a-zA-Z0-9-_.~%] with '_'.
package kr.co.hs.text.convert;

public class StringConverter {

    private static final StringConverter INSTANCE = new StringConverter();

    private StringConverter() {
    }

    public static StringConverter getInstance() {
        return INSTANCE;
    }

    public String convert(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            out.append(isAllowed(ch) ? ch : '_');
        }
        return out.toString();
    }

    private static boolean isAllowed(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                || ch == '-' || ch == '_' || ch == '.' || ch == '~' || ch == '%';
    }
}
