// Stand-in for the classroom backend (not the real one): the self-signed certificate it serves,
// the trust store and hosts file that point a JVM at it.
package classroomserver;

import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Generates an EC P-256 key pair and a self-signed certificate with the first host as CN and every
 * host as a DNS SAN, valid from one day before creation for 365 days. It then puts the key into an
 * in-memory PKCS12 store to build the TLS context held in sslContext. The trust-store and PEM
 * writers export that one certificate, and writeHosts points each host at ClassroomServer.address.
 * An empty host list fails at hosts.get(0).
 */
final class Certificates {
    static final String TRUSTSTORE_PASSWORD = "changeit";

    final X509Certificate certificate;
    final SSLContext sslContext;

    private Certificates(X509Certificate certificate, SSLContext sslContext) {
        this.certificate = certificate;
        this.sslContext = sslContext;
    }

    /** Makes a key pair and a self-signed certificate naming every host in its SAN. */
    static Certificates make(List<String> hosts) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();

        X500Name name = new X500Name("CN=" + hosts.get(0) + ", O=classroom backend stand-in");
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86_400_000L),
                new Date(now + 365L * 86_400_000L), name, pair.getPublic());
        GeneralName[] names = hosts.stream().map(h -> new GeneralName(GeneralName.dNSName, h)).toArray(GeneralName[]::new);
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        builder.addExtension(Extension.keyUsage, true,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyCertSign));
        builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
        builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(pair.getPublic()));
        builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(pair.getPublic()));
        X509Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        char[] keyPassword = TRUSTSTORE_PASSWORD.toCharArray();
        keyStore.setKeyEntry("server", pair.getPrivate(), keyPassword, new Certificate[]{certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, keyPassword);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return new Certificates(certificate, context);
    }

    /** PKCS12 trust store holding only the certificate, for -Djavax.net.ssl.trustStore. */
    void writeTrustStore(Path file) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("classroom-backend-stand-in", certificate);
        try (OutputStream out = Files.newOutputStream(file)) {
            trust.store(out, TRUSTSTORE_PASSWORD.toCharArray());
        }
    }

    /** The same certificate as PEM, for curl --cacert. */
    void writePem(Path file) throws Exception {
        String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded());
        Files.writeString(file, "-----BEGIN CERTIFICATE-----\n" + body + "\n-----END CERTIFICATE-----\n");
    }

    /** /etc/hosts format, for -Djdk.net.hosts.file: every host on the served loopback address. */
    static void writeHosts(Path file, List<String> hosts) throws Exception {
        StringBuilder text = new StringBuilder("127.0.0.1 localhost\n");
        for (String host : hosts) {
            text.append(ClassroomServer.address).append(' ').append(host).append('\n');
        }
        Files.writeString(file, text.toString());
    }
}
