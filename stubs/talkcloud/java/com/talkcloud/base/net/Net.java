// Stand-in for the TalkCloud SDK (com.talkcloud.base.net.Net): its service-interface HTTP client, handing each call on to OkHttp.
package com.talkcloud.base.net;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * request(service) gives an implementation of the service interface. Each call of one of its
 * methods is a POST to "<String argument>/<method name>" whose form fields are the Map argument;
 * the answer or the failure goes to the okhttp3.Callback argument, on OkHttp's dispatcher thread.
 */
public class Net {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public Net() {
    }

    @SuppressWarnings("unchecked")
    public <T> T request(Class<T> service) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            call(method, args);
            return null;
        };
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, handler);
    }

    private void call(Method method, Object[] args) {
        String host = null;
        Map<?, ?> fields = null;
        Callback callback = null;
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof String && host == null) {
                    host = (String) arg;
                } else if (arg instanceof Map) {
                    fields = (Map<?, ?>) arg;
                } else if (arg instanceof Callback) {
                    callback = (Callback) arg;
                }
            }
        }
        String url = (host.endsWith("/") ? host : host + "/") + method.getName();

        FormBody.Builder body = new FormBody.Builder();
        if (fields != null) {
            for (Map.Entry<?, ?> field : fields.entrySet()) {
                body.add(String.valueOf(field.getKey()), String.valueOf(field.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        CLIENT.newCall(request).enqueue(callback);
    }
}
