/*
 * Converts a heading match into an HTML heading tag whose number is the length of group 1, so a
 * three-character group gives level 3.
 */
package app.markdown.block;

import app.util2.Helpers;

import java.util.regex.Matcher;

public class HeadingRule implements MatchRule {
    public HeadingRule(BlockParser parser) {}

    public String process(Matcher m) {
        String level = m.group(1);
        String content = m.group(2);
        return Helpers.appendTwo(
                new StringBuilder("<h" + level.length() + ">" + content + "</"),
                "h" + level.length(),
                ">\n");
    }
}
