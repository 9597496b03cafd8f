/*
 * Turns one regex match into its rendered output string.
 */
package app.markdown.block;

import java.util.regex.Matcher;

public interface MatchRule {
    public String process(Matcher m);
}
