package com.meizu.cloud.pushsdk.c;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds task_id (a_4), seq_id (b_4) and push_timestamp (c). e() writes them as JSON that b(String)
 * reads back.
 */
public class b {
    public static final String d = "b";
    private String a_4;
    private String b_4;
    private String c;

    public b(b.a builder) {
        // The builder turns null or empty values into "", so instances built this way never return
        // null from their getters.
        this.a_4 = !TextUtils.isEmpty(builder.a) ? builder.a : "";
        this.b_4 = !TextUtils.isEmpty(builder.b) ? builder.b : "";
        this.c = !TextUtils.isEmpty(builder.c) ? builder.c : "";
    }

    public static b.a a() {
        return new b.a();
    }

    public String b() {
        return this.c;
    }

    public String c() {
        return this.b_4;
    }

    public String d() {
        return this.a_4;
    }

    public String e() {
        Map data = new HashMap();
        data.put("task_id", this.a_4);
        data.put("seq_id", this.b_4);
        data.put("push_timestamp", this.c);
        JSONObject jsonObject = new JSONObject(data);
        return jsonObject.toString();
    }

    public b(String builderString) {
        // An empty input or a parse error leaves every field null, unlike the builder path. Keys
        // missing from valid JSON become "".
        if (TextUtils.isEmpty(builderString)) {
            com.meizu.cloud.pushsdk.f.a.b(d, "platformExtra is empty");
        } else {
            try {
                JSONObject json = new JSONObject(builderString);
                this.a_4 = json.optString("task_id");
                this.c = json.optString("push_timestamp");
                this.b_4 = json.optString("seq_id");
            } catch (Exception exception) {
                com.meizu.cloud.pushsdk.f.a.b(d, "platformExtra parse error");
            }

        }
    }

    public static class a {
        private String a;
        private String b;
        private String c;

        public a() {
        }

        public b a() {
            return new b(this);
        }

        /**
         * b sets the seq id, c the task id, and a the push timestamp.
         */
        public b.a b(String seqId) {
            this.b = seqId;
            return this;
        }

        public b.a c(String taskId) {
            this.a = taskId;
            return this;
        }

        public b.a a(String pushTimestamp) {
            this.c = pushTimestamp;
            return this;
        }
    }
}
