/*
 * Base class for a push request sent to a system push service. a(Context) returns false without
 * sending when PushManager.isBrandMeizu() is false. Otherwise it queues sendRequest on the
 * single-threaded ResponseTask executor. There, the subclass's e() decides whether the request can
 * go. If it cannot, the subclass's a() status is reported through MessageHelper with the stored
 * task and sequence ids. If it can, each intent from b(Context) is addressed to the push service
 * and started.
 */
package com.meizu.cloud.pushsdk.b;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.platform.message.BasicStatus;
import com.meizu.cloud.pushsdk.response.MessageHelper;

public abstract class a {
    protected final String tag = this.getClass().getSimpleName();
    protected String taskId;
    protected String seqId;


    public boolean a(Context context) {
        if (!PushManager.isBrandMeizu()) {
            com.meizu.cloud.pushsdk.f.a.b(this.tag, "please invoke api on meizu device Build-in FlymeOS");
            return false;
        }
        // Returns true once the task is queued, before the request is sent. Callers learn the
        // outcome only through the callback path.
        com.meizu.cloud.pushsdk.k.b.a().execute(() -> sendRequest(context));
        return true;
    }

    /**
     * 1.check Condition is support,if mismatch,build basic Status for callback
     * 2.if condition support,build request intent and send
     */
    private void sendRequest(Context context) {
        if (!e()) {
            com.meizu.cloud.pushsdk.f.a.b(this.tag, "exec fail, mismatch condition");
            BasicStatus basicStatus = a();
            // A null status means nothing is reported and the request is dropped.
            if (basicStatus != null) {
                // taskId and seqId are read when the task runs, so a(String) and b(String) must be
                // called before a(Context).
                MessageHelper.getInstance().sendCallbackMessage(context, taskId, seqId,
                        context.getPackageName(), com.meizu.cloud.pushsdk.j.a.a(context),
                        5000005L, d(), a(basicStatus));
                return;
            }
        } else {
            Intent[] intents = b(context);
            // A null array from b(Context) means nothing is sent.
            if (intents != null) {
                for (Intent intent : intents) {
                    a(context, intent);
                }
            }
        }
    }

    protected abstract BasicStatus a();

    protected abstract String a(BasicStatus basicStatus);

    protected abstract Intent[] b(Context context);

    protected abstract String d();

    protected abstract boolean e();

    public String b() {
        return this.taskId;
    }

    public String c() {
        return this.seqId;
    }

    protected void a(Context context, Intent intent) {
        try {
            // Package, action and SDK version overwrite whatever the caller set on the intent. A
            // failure to start the service is logged, not thrown.
            intent.setPackage("com.meizu.cloud");
            intent.setAction("com.meizu.cloud.pushservice.action.PUSH_MANAGER_SERVICE");
            intent.putExtra("sdk_version_code", 5000005L);
            context.startService(intent);
        } catch (Exception e) {
            com.meizu.cloud.pushsdk.f.a.b(this.tag, "sendRequestMessage error " + e.getMessage());
        }

    }

    public void b(String seqId) {
        this.seqId = seqId;
    }

    public void a(String taskId) {
        this.taskId = taskId;
    }
}
