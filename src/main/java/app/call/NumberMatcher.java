/*
 * Compiles a user pattern in which text outside parentheses matches literally and each
 * parenthesised part is a regular expression, then tests whole numbers against it.
 */
package app.call;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class NumberMatcher {

    private Pattern pattern;

    public NumberMatcher(final String pattern) throws PatternException {
        // For example, "+1(\d+)" quotes to \Q+1(\d+)\E and becomes \Q+1\E(\d+)\Q\E, so "+1" is
        // literal and \d+ is a regex. Unbalanced parentheses fail to compile and surface as
        // PatternException.
        String quoted = Pattern.quote(pattern);
        // parenthesised parts are left unquoted so they act as regex groups
        quoted = quoted.replace("(", "\\E(").replace(")", ")\\Q");
        try {
            this.pattern = Pattern.compile(quoted);
        } catch (PatternSyntaxException pse) {
            throw new PatternException(pse.getMessage());
        }

    }

    public boolean matches(final String number) {
        if (number == null) {
            return false;
        }
        // matches() needs the whole number to fit, not a substring.
        return pattern.matcher(number).matches();
    }

    public final class PatternException extends Exception {
        public PatternException(String message) {
            super(message);
        }
    }

}
