package com.oblavik.cskqr.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;

import com.oblavik.util.Logger;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class PackageUtil {

    public static boolean isSystemFlags(int flags) {
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** The MD5 of the signing certificate, in uppercase hex pairs joined by colons. */
    public static String getCertMd5(Signature signature) {
        String hex = Md5Util.hex(Md5Util.md5(signature.toByteArray())).toUpperCase();
        return hex.replaceAll("(..)(?!$)", "$1:");
    }

    /** The subject of the X.509 signing certificate, or "" when it can't be parsed. */
    public static String getCertSubject(Signature signature) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            return cert.getSubjectX500Principal().getName();
        } catch (CertificateException e) {
            Logger.e("PackageUtil", e.toString());
            return "";
        }
    }
}
