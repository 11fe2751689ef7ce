/*
 * Value holder for a push message's task id, sequence id and timestamp. It is built either through
 * the nested builder or by parsing the JSON that e() produces. Builder setters are chained and
 * finished with a(). The builder constructor turns null or empty values into "", while the JSON
 * constructor leaves fields null when its input is empty.
 */
package com.meizu.cloud.pushsdk.c;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds task_id, seq_id and push_timestamp. e() writes them as JSON that b(String) reads back.
 */
public class b {
    public static final String d = "b";
    private String taskId;
    private String seqId;
    private String pushTimestamp;

    public b(b.a builder) {
        this.taskId = !TextUtils.isEmpty(builder.taskId) ? builder.taskId : "";
        this.seqId = !TextUtils.isEmpty(builder.seqId) ? builder.seqId : "";
        this.pushTimestamp = !TextUtils.isEmpty(builder.pushTimestamp) ? builder.pushTimestamp : "";
    }

    public static b.a a() {
        return new b.a();
    }

    public String b() {
        return this.pushTimestamp;
    }

    public String c() {
        return this.seqId;
    }

    public String d() {
        return this.taskId;
    }

    public String e() {
        Map data = new HashMap();
        data.put("task_id", this.taskId);
        data.put("seq_id", this.seqId);
        data.put("push_timestamp", this.pushTimestamp);
        // Key order in the output follows HashMap iteration and is not fixed, e.g.
        // {"seq_id":"s1","task_id":"t1","push_timestamp":"123"}.
        return new JSONObject(data).toString();
    }

    public b(String builderString) {
        if (TextUtils.isEmpty(builderString)) {
            com.meizu.cloud.pushsdk.f.a.b(d, "platformExtra is empty");
        } else {
            try {
                JSONObject json = new JSONObject(builderString);
                // optString yields "" for a missing key, so partial JSON still leaves the fields
                // non-null.
                this.taskId = json.optString("task_id");
                this.pushTimestamp = json.optString("push_timestamp");
                this.seqId = json.optString("seq_id");
            } catch (Exception exception) {
                // JSONObject rejects malformed input before any field is assigned, so all three
                // fields stay null.
                com.meizu.cloud.pushsdk.f.a.b(d, "platformExtra parse error");
            }

        }
    }

    public static class a {
        private String taskId;
        private String seqId;
        private String pushTimestamp;

        public a() {
        }

        public b a() {
            return new b(this);
        }

        public b.a b(String seqId) {
            this.seqId = seqId;
            return this;
        }

        public b.a c(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public b.a a(String pushTimestamp) {
            this.pushTimestamp = pushTimestamp;
            return this;
        }
    }
}
