package app.util2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.text.StringSink;
import app.math.LongArrayOps;

import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.measurement.internal.zzfu;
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

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.pqc.crypto.qtesla.CommonFunction;
import org.bouncycastle.util.Arrays;
import org.xmlpull.v1.XmlPullParser;

/**
 * Static helpers with no state. Each one either joins values into a string or builder, registers
 * names with a crypto provider, or does integer, long or field arithmetic.
 */
public class Helpers {
    public static String concat3(String s1, String s2, String s3) {
        return s1 + s2 + s3;
    }

    /**
     * The offset is computed in int arithmetic in this order: multiply, then truncating divide.
     * For example, a=3, b=8, c=2 gives offset 12. a*b can overflow before the divide, and c of 0
     * throws ArithmeticException.
     */
    public static long loadLongScaled(int a, int b, int c, byte[] x) {
        return CommonFunction.load64(x, a * b / c);
    }

    public static String concat5(String s1, String s2, String s3, String s4, String s5) {
        return s1 + s2 + s3 + s4 + s5;
    }

    /**
     * Passes the message to the service's zzau().zzb() logger.
     */
    public static void logInfo(zzfu service, String message) {
        service.zzau().zzb().zza(message);
    }

    public static String concatOid(String prefix, ASN1ObjectIdentifier oid) {
        return prefix + oid;
    }

    /**
     * Passes the message to the service's zzau().zze() logger.
     */
    public static void logWarning(zzfu service, String message) {
        service.zzau().zze().zza(message);
    }

    public static String concatOidSuffix(String prefix, ASN1ObjectIdentifier oid, String suffix) {
        return prefix + oid + suffix;
    }

    /**
     * Passes the message to the service's zzau().zzk() logger.
     */
    public static void logDebug(zzfu service, String message) {
        service.zzau().zzk().zza(message);
    }

    public static String concatSpongyOid(String prefix, org.spongycastle.asn1.ASN1ObjectIdentifier oid, String suffix) {
        return prefix + oid + suffix;
    }

    /**
     * Adds the exception's toString to the message without a separator.
     */
    public static void logDebugException(String message, Exception e) {
        Logger.debug(message + e);
    }

    /**
     * These append helpers change the caller's builder and also return its full text.
     */
    public static String appendIntAndString(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static void registerAlgorithm(String packageName, String algorithmClass, ConfigurableProvider provider, String algorithmType, ASN1ObjectIdentifier oid) {
        provider.addAlgorithm(algorithmType, oid, packageName + algorithmClass);
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static void registerSpongyAlgorithm(String packageName, String algorithmClass, org.spongycastle.jcajce.provider.config.ConfigurableProvider provider, String algorithmType, org.spongycastle.asn1.ASN1ObjectIdentifier oid) {
        provider.addAlgorithm(algorithmType, oid, packageName + algorithmClass);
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
     * Computes (a*b + c) * d in int and wraps on overflow. For example, 2, 3, 1, 4 gives 28.
     */
    public static int mulAddMul(int a, int b, int c, int d) {
        return (a * b + c) * d;
    }

    /**
     * The registered name is everything in the builder, not just prefix plus name.
     */
    public static void appendAndRegister(StringBuilder builder, String prefix, String name, ConfigurableProvider provider, String algorithmType) {
        builder.append(prefix);
        builder.append(name);
        provider.addAlgorithm(algorithmType, builder.toString());
    }

    public static String appendGeneralSecurityMessage(GeneralSecurityException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static void appendAndRegisterSpongy(StringBuilder builder, String prefix, String name, org.spongycastle.jcajce.provider.config.ConfigurableProvider provider, String algorithmType) {
        builder.append(prefix);
        builder.append(name);
        provider.addAlgorithm(algorithmType, builder.toString());
    }

    public static String appendProviderMessage(NoSuchProviderException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static void appendAndRegisterProvider(StringBuilder builder, String value, ConfigurableProvider provider, String algorithmType) {
        builder.append(value);
        provider.addAlgorithm(algorithmType, builder.toString());
    }

    public static String appendSignatureMessage(SignatureException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static long linearLong(long a, long b, long c, long d) {
        return a * b + c + d;
    }

    public static String appendSpecClassName(AlgorithmParameterSpec spec, StringBuilder builder) {
        builder.append(spec.getClass().getName());
        return builder.toString();
    }

    public static void appendRegisterSpongy(StringBuilder builder, String value, org.spongycastle.jcajce.provider.config.ConfigurableProvider provider, String algorithmType) {
        builder.append(value);
        provider.addAlgorithm(algorithmType, builder.toString());
    }

    public static String appendSetAndString(Set set, StringBuilder builder, String suffix) {
        builder.append(set.toString());
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * The builder text with the OID appended is passed as the first argument to addAlgorithm.
     */
    public static void appendOidAndRegister(StringBuilder builder, ASN1ObjectIdentifier oid, ConfigurableProvider provider, String value) {
        builder.append(oid);
        provider.addAlgorithm(builder.toString(), value);
    }

    public static String appendSequenceSize(ASN1Sequence sequence, StringBuilder builder) {
        builder.append(sequence.size());
        return builder.toString();
    }

    public static void showDialog(MenuDialog.Params params) {
        new MenuDialog(params).show();
    }

    public static String appendTagNumber(ASN1TaggedObject object, StringBuilder builder) {
        builder.append(object.getTagNo());
        return builder.toString();
    }

    /**
     * The three library calls run in this order. They touch separate array pairs only if the
     * caller passes distinct arrays.
     */
    public static void processLongArrays(long[] a, long[] b, long[] c, long[] d, long[] e, long[] f, long[] g) {
        LongArrayOps.combine(a, b, c);
        LongArrayOps.transform(d, e);
        LongArrayOps.convert(f, g);
    }

    public static String appendParamsClassName(CipherParameters params, StringBuilder builder) {
        builder.append(params.getClass().getName());
        return builder.toString();
    }

    /**
     * The octets are cloned, so later changes to the returned array do not reach the sequence.
     * getInstance fails if the element at index is not an octet string.
     */
    public static byte[] getOctetStringAt(ASN1Sequence sequence, int index) {
        return  Arrays.clone(ASN1OctetString.getInstance(sequence.getObjectAt(index)).getOctets());
    }

    /**
     * The registration runs before the concatenation, and neither depends on the other.
     */
    public static String registerAndConcat(ConfigurableProvider provider, String algorithmType, String algorithmName, String s1, String s2) {
        provider.addAlgorithm(algorithmType, algorithmName);
        return s1 + s2;
    }

    /**
     * Same as getOctetStringAt, but for the spongycastle types.
     */
    public static byte[] getOctetStringAtSpongy(org.spongycastle.asn1.ASN1Sequence sequence, int index) {
        return  org.spongycastle.util.Arrays.clone(org.spongycastle.asn1.ASN1OctetString.getInstance(sequence.getObjectAt(index)).getOctets());
    }

    public static String appendSequenceSizeSpongy(org.spongycastle.asn1.ASN1Sequence sequence, StringBuilder builder) {
        builder.append(sequence.size());
        return builder.toString();
    }

    /**
     * The roles are the reverse of the parameter names: the BigInteger is reduced modulo value.
     * For example, value 7 and modulus 30 give 30 mod 7 = 2. Value 0 makes BigInteger.mod throw
     * ArithmeticException, and so does a negative value. The result is below value, so it fits in
     * an int only while value is at most Integer.MAX_VALUE + 1; otherwise intValue keeps just the
     * low 32 bits.
     */
    public static int modLong(long value, BigInteger modulus) {
        return modulus.mod(BigInteger.valueOf(value)).intValue();
    }

    public static String appendTagNumberSpongy(org.spongycastle.asn1.ASN1TaggedObject object, StringBuilder builder) {
        builder.append(object.getTagNo());
        return builder.toString();
    }

    public static String appendParamsClassNameSpongy(org.spongycastle.crypto.CipherParameters params, StringBuilder builder) {
        builder.append(params.getClass().getName());
        return builder.toString();
    }

    public static String registerAndConcatSpongy(org.spongycastle.jcajce.provider.config.ConfigurableProvider provider, String algorithmType, String algorithmName, String s1, String s2) {
        provider.addAlgorithm(algorithmType, algorithmName);
        return s1 + s2;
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
     * Shifts by offset, scales, then adds base. For example, value 5, offset 1, scale 2, base 3
     * gives 11.
     */
    public static float scaleOffset(float value, float offset, float scale, float base) {
        return (value - offset) * scale + base;
    }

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
     * Computes (length*mode + off1) * off2 in long. For example, 2, 3, 1, 4 gives 28.
     */
    public static long mulAddMulLong(long length, long mode, long off1, long off2) {
        return (length * mode + off1) * off2;
    }

    public static StringBuilder newBuilderThree(String prefix, String mid, String suffix) {
        return new StringBuilder().append(prefix).append(mid).append(suffix);
    }

    /**
     * Same as mulAddMulLong, then depth is added.
     */
    public static long mulAddMulAddLong(long length, long mode, long off1, long off2, long depth) {
        return (length * mode + off1) * off2 + depth;
    }

    public static StringBuilder newBuilderFive(String token, String a, String b, String c, String d) {
        return new StringBuilder().append(token).append(a).append(b).append(c).append(d);
    }

    /**
     * The inflater comes from view's context, but the view is attached to parent only when atRoot
     * is true.
     */
    public static View inflateView(ViewGroup view, int resource, ViewGroup parent, boolean atRoot) {
        return LayoutInflater.from(view.getContext()).inflate(resource, parent, atRoot);
    }

    /**
     * The 32-bit store happens first. The returned arithmetic does not depend on it and wraps on
     * int overflow.
     */
    public static int store32AndMulAdd(byte[] out, int off, int n, int h, int y, int p) {
        CommonFunction.store32(out, off, n);
        return (h + y) * p;
    }

    /**
     * Writes count with TypesWriter.d before returning the writer.
     */
    public static TypesWriter createTypesWriter(int count) {
        TypesWriter tw = new TypesWriter();
        tw.d(count);
        return tw;
    }

    /**
     * The registered name is the full builder content, including anything the caller appended
     * earlier. The caller's builder is left holding that text. A fresh, empty builder is returned
     * for the next name.
     */
    public static StringBuilder appendRegisterReturnNew(StringBuilder builder, String value, String suffix, ConfigurableProvider provider, String algorithmType) {
        builder.append(value);
        builder.append(suffix);
        provider.addAlgorithm(algorithmType, builder.toString());
        return new StringBuilder();
    }

    /**
     * The table, its name and countline go to zzh.zza before the lookup. The item is read only
     * after that call returns, so anything it throws stops the read. position must lie in [0,
     * table.size()).
     */
    public static Object getListItemLogged(zzbl type, int countline, List table, int position) {
        zzh.zza(type.name(), countline, table);
        return table.get(position);
    }

    public static StringBuilder appendRegisterSpongyReturnNew(StringBuilder builder, String value, String suffix, org.spongycastle.jcajce.provider.config.ConfigurableProvider provider, String algorithmType) {
        builder.append(value);
        builder.append(suffix);
        provider.addAlgorithm(algorithmType, builder.toString());
        return new StringBuilder();
    }

    public static String appendExceptionLabel(RecyclerView preview, StringBuilder builder) {
        builder.append(preview.exceptionLabel());
        return builder.toString();
    }

    /**
     * The registered name is the builder content after value is added. The returned builder starts
     * with suffix, so suffix goes into the next name, not this one.
     */
    public static StringBuilder appendRegisterAndNew(StringBuilder builder, String value, ConfigurableProvider provider, String algorithmType, String suffix) {
        builder.append(value);
        provider.addAlgorithm(algorithmType, builder.toString());
        return new StringBuilder().append(suffix);
    }

    public static String appendIOExceptionMessage(IOException io, StringBuilder builder) {
        builder.append(io.getMessage());
        return builder.toString();
    }

    public static StringBuilder appendRegisterOidNew(StringBuilder builder, String value, ConfigurableProvider provider, String algorithmType, ASN1ObjectIdentifier oid) {
        builder.append(value);
        provider.addAlgorithm(algorithmType, oid, builder.toString());
        return new StringBuilder();
    }

    public static String appendClassName(Class type, StringBuilder builder, String suffix) {
        builder.append(type.getName());
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder appendRegisterSpongyNew(StringBuilder builder, String value, org.spongycastle.jcajce.provider.config.ConfigurableProvider provider, String algorithmType, String suffix) {
        builder.append(value);
        provider.addAlgorithm(algorithmType, builder.toString());
        return new StringBuilder().append(suffix);
    }

    public static String appendClassCastMessage(ClassCastException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static StringBuilder appendRegisterOidSpongyNew(StringBuilder builder, String value, org.spongycastle.jcajce.provider.config.ConfigurableProvider provider, String algorithmType, org.spongycastle.asn1.ASN1ObjectIdentifier oid) {
        builder.append(value);
        provider.addAlgorithm(algorithmType, oid, builder.toString());
        return new StringBuilder();
    }

    public static String appendExceptionMessage(Exception ex, StringBuilder builder) {
        builder.append(ex.getMessage());
        return builder.toString();
    }

    /**
     * Here the builder text (content plus OID) is passed as the first argument to addAlgorithm,
     * and algorithmType is passed as the second. This is the opposite order from the other
     * register helpers.
     */
    public static StringBuilder appendOidRegisterNew(StringBuilder builder, ASN1ObjectIdentifier oid, ConfigurableProvider provider, String algorithmType, String suffix) {
        builder.append(oid);
        provider.addAlgorithm(builder.toString(), algorithmType);
        return new StringBuilder().append(suffix);
    }

    /**
     * Computes (a + b) * c + d. For example, 1, 2, 3, 4 gives 13.
     */
    public static int mulAddInts(int a, int b, int c, int d) {
        return (a + b) * c + d;
    }

    /**
     * Spongycastle form of appendOidRegisterNew. It uses the same argument order, with the builder
     * text first.
     */
    public static StringBuilder appendOidSpongyRegisterNew(StringBuilder builder, org.spongycastle.asn1.ASN1ObjectIdentifier oid, org.spongycastle.jcajce.provider.config.ConfigurableProvider provider, String algorithmType, String suffix) {
        builder.append(oid);
        provider.addAlgorithm(builder.toString(), algorithmType);
        return new StringBuilder().append(suffix);
    }

    public static String appendExceptionToString(Exception ex, StringBuilder builder) {
        builder.append(ex.toString());
        return builder.toString();
    }

    public static StringBuilder registerAndNewBuilder(ConfigurableProvider provider, String algorithmType, String algorithmName, String suffix) {
        provider.addAlgorithm(algorithmType, algorithmName);
        return new StringBuilder().append(suffix);
    }

    public static String appendIllegalArgMessage(IllegalArgumentException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static StringBuilder register2AndNewBuilder(ConfigurableProvider provider, String t1, String s1, String t2, String s2) {
        provider.addAlgorithm(t1, s1);
        provider.addAlgorithm(t2, s2);
        return new StringBuilder();
    }

    public static String appendObjectClassName(Object version, StringBuilder builder) {
        builder.append(version.getClass().getName());
        return builder.toString();
    }

    /**
     * The store comes first, and the result is (i + k) * p + q. For example, 1, 2, 3, 4 gives 13.
     */
    public static int store32Mix(byte[] out, int off, int n, int i, int k, int p, int q) {
        CommonFunction.store32(out, off, n);
        return (i + k) * p + q;
    }

    public static String concatStringInt(String prefix, int extension) {
        return prefix + extension;
    }

    public static StringBuilder registerOidAndNew(ConfigurableProvider provider, String algorithmType, ASN1ObjectIdentifier oid, String algorithmName, String suffix) {
        provider.addAlgorithm(algorithmType, oid, algorithmName);
        return new StringBuilder().append(suffix);
    }

    /**
     * The substring starts at indexOf(parameter) + start, where parameter is a char code. If the
     * char is absent, indexOf gives -1. So start 1 then returns the whole string, and start 0
     * throws StringIndexOutOfBoundsException.
     */
    public static String substringAfterIndexOf(String nodeName, int parameter, int start) {
        return nodeName.substring(nodeName.indexOf(parameter) + start);
    }

    /**
     * Two separate registrations are made. The second uses name as its key and suffix as its
     * value.
     */
    public static StringBuilder registerSpongyAndNew(org.spongycastle.jcajce.provider.config.ConfigurableProvider provider, String type, String algorithm, String name, String suffix) {
        provider.addAlgorithm(type, algorithm);
        provider.addAlgorithm(name, suffix);
        return new StringBuilder();
    }

    public static String concatIntString(String prefix, int mask, String extension) {
        return prefix + mask + extension;
    }

    public static StringBuilder registerSpongyOidAndNew(org.spongycastle.jcajce.provider.config.ConfigurableProvider provider, String type, org.spongycastle.asn1.ASN1ObjectIdentifier pkcs7Oid, String algorithm, String suffix) {
        provider.addAlgorithm(type, pkcs7Oid, algorithm);
        return new StringBuilder().append(suffix);
    }

    public static String appendSubstring(String str, int start, StringBuilder builder) {
        builder.append(str.substring(start));
        return builder.toString();
    }

    /**
     * The signatures vector becomes one DER sequence inside seqVec. The caller's signatures vector
     * is not cleared; callers should carry on with the returned empty vector.
     */
    public static ASN1EncodableVector wrapVectorAndReset(ASN1EncodableVector signatures, ASN1EncodableVector seqVec) {
        seqVec.add(new DERSequence(signatures));
        return new ASN1EncodableVector();
    }

    public static String concatLong(String value, long addition) {
        return value + addition;
    }

    /**
     * Interning returns a shared instance for equal OIDs, so repeated calls don't build
     * duplicates. A malformed OID string throws IllegalArgumentException.
     */
    public static ASN1ObjectIdentifier newOid(String value) {
        return new ASN1ObjectIdentifier(value).intern();
    }

    public static String concatFragment(String key, Fragment value, String suffix) {
        return key + value + suffix;
    }

    /**
     * Computes v2 squared plus s plus mn, all in the field of v2.
     */
    public static ECFieldElement squareAdd(ECFieldElement v2, ECFieldElement s, ECFieldElement mn) {
        return v2.square().add(s).add(mn);
    }

    public static String concatIOException(String suffix, IOException io) {
        return suffix + io;
    }

    /**
     * Spongycastle form of wrapVectorAndReset.
     */
    public static org.spongycastle.asn1.ASN1EncodableVector wrapVectorSpongy(org.spongycastle.asn1.ASN1EncodableVector signatures, org.spongycastle.asn1.ASN1EncodableVector seqVec) {
        seqVec.add(new org.spongycastle.asn1.DERSequence(signatures));
        return new org.spongycastle.asn1.ASN1EncodableVector();
    }

    /**
     * Computes a*b + c + d, which is the same as linearLong but in int.
     */
    public static int mulAddInt(int a, int b, int c, int d) {
        return (a * b + c) + d;
    }

    /**
     * Spongycastle form of newOid.
     */
    public static org.spongycastle.asn1.ASN1ObjectIdentifier newOidSpongy(String value) {
        return new org.spongycastle.asn1.ASN1ObjectIdentifier(value).intern();
    }

    public static String concatException(String suffix, Exception io) {
        return suffix + io;
    }

    public static org.spongycastle.math.ec.ECFieldElement squareAddSpongy(org.spongycastle.math.ec.ECFieldElement v2, org.spongycastle.math.ec.ECFieldElement s, org.spongycastle.math.ec.ECFieldElement mn) {
        return v2.square().add(s).add(mn);
    }

    public static String concat2(String version, String mv) {
        return version + mv;
    }

    /**
     * The four strings are written in order with no separator between them.
     */
    public static void logFourStrings(StringSink sink, String errmsg, String realDate, String offset, String insertToLocalDateTime) {
        sink.write(errmsg);
        sink.write(realDate);
        sink.write(offset);
        sink.write(insertToLocalDateTime);
    }
}
