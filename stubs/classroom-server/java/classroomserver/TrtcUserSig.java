// Stand-in for the classroom backend (not the real one): makes the TRTC user signature a room line
// carries as its token, the way Tencent's published TLSSigAPIv2 does, from the sdkAppId and secret
// key in the rooms file.
package classroomserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSONObject;

final class TrtcUserSig {
    private TrtcUserSig() {
    }

    static String make(long sdkAppId, String secretKey, String userId, long expireSeconds) {
        try {
            long time = System.currentTimeMillis() / 1000;
            String signed = "TLS.identifier:" + userId + "\n"
                    + "TLS.sdkappid:" + sdkAppId + "\n"
                    + "TLS.time:" + time + "\n"
                    + "TLS.expire:" + expireSeconds + "\n";
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sig = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));

            JSONObject doc = new JSONObject(true);
            doc.put("TLS.ver", "2.0");
            doc.put("TLS.identifier", userId);
            doc.put("TLS.sdkappid", sdkAppId);
            doc.put("TLS.expire", expireSeconds);
            doc.put("TLS.time", time);
            doc.put("TLS.sig", sig);

            Deflater deflater = new Deflater();
            deflater.setInput(doc.toJSONString().getBytes(StandardCharsets.UTF_8));
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            deflater.end();
            return Base64.getEncoder().encodeToString(out.toByteArray())
                    .replace('+', '*').replace('/', '-').replace('=', '_');
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign TRTC user " + userId, e);
        }
    }
}
