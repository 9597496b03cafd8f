/*
 * Renders one list item match as an li element, picking loose block parsing or tight parsing with
 * nested-list handling on the stored parser, then trims the result.
 */
package app.markdown.block;

import java.util.regex.Matcher;

public class ListItemRule implements MatchRule {
    public final BlockParser parser;

    public ListItemRule(BlockParser parser) {
        this.parser = parser;
    }

    public String process(Matcher m) {
        String text = m.group(4);
        TextLine contents = new TextLine(text);
        // Items with a leading line or a paragraph break get full block parsing
        if (!(m.group(1) == null || m.group(1).equals("")) ||
                contents.toString().indexOf("\n\n") != -1) {
            contents.trimLeading();
            contents = parser.parseLoose(contents);
        } else {
            contents.trimLeading();
            parser.parseLists(contents);
            contents = parser.parseTight(contents);
        }
        // Trimming the whole buffer keeps leading and trailing newlines from parsing out of the li
        // tags.
        contents.text = new StringBuffer(contents.text.toString().trim());
        return "<li>" + contents.toString() + "</li>\n";
    }
}
