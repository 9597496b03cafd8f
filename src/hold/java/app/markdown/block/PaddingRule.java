package app.markdown.block;

import java.util.regex.Matcher;

public class PaddingRule implements MatchRule {
    public final int width;

    public PaddingRule(TextLine line, int w) {
        width = w;
    }

    public String process(Matcher m) {
        String text = m.group(1);
        StringBuffer buff = new StringBuffer(text);
        // With width 4, text of length 4 gets four spaces and length 5 gets three.
        int nl = text.length();
        // Pad with at least one space up to the next multiple of width
        do {
            buff.append(' ');
            ++nl;
        } while (nl % width != 0);
        return buff.toString();
    }
}
