/*
 * Static helpers that join strings, append exception messages and type names to a caller's
 * StringBuilder, do small integer, long and float arithmetic, inflate a layout, show a MenuDialog
 * and start a TypesWriter. No method holds state, and no call order is needed between them.
 * Methods that take a StringBuilder change that caller-owned builder in place and then return its
 * whole contents, not just the part they added. The arithmetic helpers use plain Java operators,
 * so int and long results wrap on overflow without any error.
 */
package app.util2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import com.trilead.ssh2.packets.TypesWriter;

import app.util.dialog.MenuDialog;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;
import java.util.Set;

import me.syvavik.common.logger.Logger;

import org.xmlpull.v1.XmlPullParser;

public class Helpers {
    /**
     * String concatenation turns a null argument into the text "null" rather than throwing, so
     * concat3(null, "a", "b") gives "nulla".
     */
    public static String concat3(String s1, String s2, String s3) {
        return s1 + s2 + s3;
    }

    public static String concat5(String s1, String s2, String s3, String s4, String s5) {
        return s1 + s2 + s3 + s4 + s5;
    }

    /**
     * The exception is joined through its toString, giving its class name and message but no stack
     * trace.
     */
    public static void logDebugException(String message, Exception e) {
        Logger.debug(message + e);
    }

    /**
     * The returned string is everything in the builder so far, including text the caller added
     * earlier.
     */
    public static String appendIntAndString(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String appendThree(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    public static void printBigInteger(String prefix, BigInteger value, PrintStream out) {
        out.println(prefix + value);
    }

    /**
     * Worked example: a=2, b=3, c=4, d=5 gives (6+4)*5 = 50.
     */
    public static int mulAddMul(int a, int b, int c, int d) {
        return (a * b + c) * d;
    }

    /**
     * A null message is appended as the text "null", because StringBuilder.append(String) writes
     * that for null.
     */
    public static String appendGeneralSecurityMessage(GeneralSecurityException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static String appendProviderMessage(NoSuchProviderException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static String appendSignatureMessage(SignatureException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static long linearLong(long a, long b, long c, long d) {
        return a * b + c + d;
    }

    /**
     * Appends the runtime class name, so a subclass instance yields the subclass name, with nested
     * classes shown as Outer$Inner.
     */
    public static String appendSpecClassName(AlgorithmParameterSpec spec, StringBuilder builder) {
        builder.append(spec.getClass().getName());
        return builder.toString();
    }

    /**
     * The text comes from the set implementation's own toString, so its format depends on which
     * Set is passed.
     */
    public static String appendSetAndString(Set set, StringBuilder builder, String suffix) {
        builder.append(set.toString());
        builder.append(suffix);
        return builder.toString();
    }

    public static void showDialog(MenuDialog.Params params) {
        new MenuDialog(params).show();
    }

    /**
     * The long is the divisor here: the BigInteger is reduced modulo value, and intValue keeps
     * only the low 32 bits. BigInteger.mod throws ArithmeticException when value is zero or
     * negative. Example: modulus 17 and value 5 give 2.
     */
    public static int modLong(long value, BigInteger modulus) {
        return modulus.mod(BigInteger.valueOf(value)).intValue();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder newBuilderChar(char c) {
        return new StringBuilder().append(c);
    }

    public static StringBuilder newBuilderString(String str) {
        return new StringBuilder().append(str);
    }

    /**
     * Shifts by offset, scales, then adds base. Example: value 10, offset 2, scale 0.5, base 1
     * gives (8*0.5)+1 = 5.
     */
    public static float scaleOffset(float value, float offset, float scale, float base) {
        return (value - offset) * scale + base;
    }

    /**
     * The int is appended as decimal digits between the two strings, for example "a", 3 and "b"
     * give "a3b".
     */
    public static StringBuilder newBuilderIntString(String value, int divisor, String multiplier) {
        return new StringBuilder().append(value).append(divisor).append(multiplier);
    }

    public static int sumInts(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    public static StringBuilder newBuilderTwo(String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(suffix);
    }

    /**
     * The product is taken before the outer multiply, so large lengths can wrap past
     * Long.MAX_VALUE without an error.
     */
    public static long mulAddMulLong(long length, long mode, long off1, long off2) {
        return (length * mode + off1) * off2;
    }

    public static StringBuilder newBuilderThree(String prefix, String mid, String suffix) {
        return new StringBuilder().append(prefix).append(mid).append(suffix);
    }

    public static long mulAddMulAddLong(long length, long mode, long off1, long off2, long depth) {
        return (length * mode + off1) * off2 + depth;
    }

    public static StringBuilder newBuilderFive(String token, String a, String b, String c, String d) {
        return new StringBuilder().append(token).append(a).append(b).append(c).append(d);
    }

    /**
     * The inflater's Context comes from the first view, while parent is only used as the root.
     * When atRoot is true, LayoutInflater attaches the new view to parent and returns parent, not
     * the inflated view.
     */
    public static View inflateView(ViewGroup view, int resource, ViewGroup parent, boolean atRoot) {
        return LayoutInflater.from(view.getContext()).inflate(resource, parent, atRoot);
    }

    /**
     * Writes count with TypesWriter.writeUINT32 before returning the writer.
     */
    public static TypesWriter createTypesWriter(int count) {
        // The count is written first, so anything the caller writes next follows it in the buffer.
        TypesWriter tw = new TypesWriter();
        tw.writeUINT32(count);
        return tw;
    }

    public static String appendIOExceptionMessage(IOException io, StringBuilder builder) {
        builder.append(io.getMessage());
        return builder.toString();
    }

    public static String appendClassName(Class type, StringBuilder builder, String suffix) {
        builder.append(type.getName());
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendClassCastMessage(ClassCastException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static String appendExceptionMessage(Exception ex, StringBuilder builder) {
        builder.append(ex.getMessage());
        return builder.toString();
    }

    /**
     * Worked example: a=1, b=2, c=3, d=4 gives (1+2)*3+4 = 13.
     */
    public static int mulAddInts(int a, int b, int c, int d) {
        return (a + b) * c + d;
    }

    /**
     * toString gives the class name plus message, unlike getMessage, which can be null.
     */
    public static String appendExceptionToString(Exception ex, StringBuilder builder) {
        builder.append(ex.toString());
        return builder.toString();
    }

    public static String appendIllegalArgMessage(IllegalArgumentException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static String appendObjectClassName(Object version, StringBuilder builder) {
        builder.append(version.getClass().getName());
        return builder.toString();
    }

    public static String concatStringInt(String prefix, int extension) {
        return prefix + extension;
    }

    /**
     * The int is compared as a char code, and start is added to the found index. Example: "a:b",
     * ':', start 1 gives index 1+1=2 and returns "b". When the char is absent, indexOf returns -1,
     * so start 0 throws StringIndexOutOfBoundsException and start 1 returns the whole string.
     */
    public static String substringAfterIndexOf(String nodeName, int parameter, int start) {
        return nodeName.substring(nodeName.indexOf(parameter) + start);
    }

    public static String concatIntString(String prefix, int mask, String extension) {
        return prefix + mask + extension;
    }

    /**
     * substring throws StringIndexOutOfBoundsException when start is negative or past the length,
     * and then nothing is appended.
     */
    public static String appendSubstring(String str, int start, StringBuilder builder) {
        builder.append(str.substring(start));
        return builder.toString();
    }

    public static String concatLong(String value, long addition) {
        return value + addition;
    }

    public static String concatFragment(String key, Fragment value, String suffix) {
        return key + value + suffix;
    }

    public static String concatIOException(String suffix, IOException io) {
        return suffix + io;
    }

    /**
     * The parentheses do not change the order here: the result is simply a*b+c+d, for example
     * 2*3+4+5 = 15.
     */
    public static int mulAddInt(int a, int b, int c, int d) {
        return (a * b + c) + d;
    }

    public static String concatException(String suffix, Exception io) {
        return suffix + io;
    }

    public static String concat2(String version, String mv) {
        return version + mv;
    }

}
