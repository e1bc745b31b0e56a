/*
 * Hash function: it takes the ARG0 parameter as input and picks an algorithm (MD5 by default) and
 * an input format (text by default). It turns the input into bytes, digests them with
 * MessageDigest and returns the digest encoded by cs.a as a ci value. A missing input, an unknown
 * format or an unknown algorithm each yield ci.f(), and the last two are logged first. ARG0 is the
 * only parameter declared as required.
 */
package com.google.android.gms.d;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

class s extends n {
    private static final String c;

    private static final String b;

    private static final String a;

    private static final String d;

    static {
        a = com.google.android.gms.internal.a_2.HASH.toString();
        b = com.google.android.gms.internal.aa.ARG0.toString();
        c = com.google.android.gms.internal.aa.ALGORITHM.toString();
        d = com.google.android.gms.internal.aa.INPUT_FORMAT.toString();
    }

    public s() {
        super(a, b);
    }

    /**
     * getInstance throws for algorithm names the platform doesn't support, and a(Map) turns that
     * into ci.f().
     */
    private byte[] a(String algorithm, byte[] message) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.update(message);
        return digest.digest();
    }

    @Override
    public com.google.android.gms.internal.ca.a_2 a(Map<String, com.google.android.gms.internal.ca.a_2> params) {
        com.google.android.gms.internal.ca.a_2 ruleSystemParameter = params.get(b);
        // A value identical to ci.f() counts as no input.
        if (ruleSystemParameter == null || ruleSystemParameter == ci.f()) {
            return ci.f();
        }
        String value = ci.a(ruleSystemParameter);
        com.google.android.gms.internal.ca.a_2 algorithmParam = params.get(c);
        String alg = algorithmParam == null ? "MD5" : ci.a(algorithmParam);
        com.google.android.gms.internal.ca.a_2 ruleSystemParameter2 = params.get(d);
        String inputFormat = ruleSystemParameter2 == null ? "text" : ci.a(ruleSystemParameter2);
        byte[] message;
        if ("text".equals(inputFormat)) {
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // that charset.
            message = value.getBytes();
        } else if ("base16".equals(inputFormat)) {
            message = cs.a(value);
        } else {
            ai.a("Hash: unknown input format: " + inputFormat);
            return ci.f();
        }
        try {
            // cs.a here maps the byte[] digest back to a string, the reverse of its use in the
            // base16 branch.
            return ci.e(cs.a(a(alg, message)));
        } catch (NoSuchAlgorithmException e) {
            ai.a("Hash: unknown algorithm: " + alg);
            return ci.f();
        }
    }

    @Override
    public boolean a() {
        return true;
    }
}
