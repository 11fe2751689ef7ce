package com.lorlavio.liveroom.http.observers;

import com.lorlavio.liveroom.http.bean.PPCommonBean;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Observer of a classroom API reply (T is the PPCommonBean envelope). A reply with code 200 goes
 * to onSuccess, any other reply to onFailure. A request that fails without a reply (no connection,
 * HTTP error, unreadable body) also goes to onFailure, as an envelope with code -1 and the error's
 * message.
 */
public abstract class HttpBaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (((PPCommonBean) t).isSuccess()) {
            onSuccess(t);
        } else {
            onFailure(t);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onError(Throwable e) {
        PPCommonBean bean = new PPCommonBean();
        bean.setCode(-1);
        bean.setMessage(e.getMessage());
        onFailure((T) bean);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(T t);
}
