/*
 * Keeps one process-wide CompositeDisposable so RxJava subscriptions made in different places can
 * be cancelled together. getIns builds the instance lazily with double-checked locking on the
 * volatile field. clearDisposable disposes and drops both the container and the instance, so the
 * next getIns call returns a new, empty manager.
 */
package com.gensee.rx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RxDisposableManager {

    private static volatile RxDisposableManager disposableManager;

    private volatile CompositeDisposable compositeDisposable = new CompositeDisposable();

    RxDisposableManager() {
    }

    public static RxDisposableManager getIns() {
        RxDisposableManager ins = disposableManager;
        if(ins ==null){
            synchronized (RxDisposableManager.class){
                ins = disposableManager;
                if (ins == null){
                    ins = new RxDisposableManager();
                    disposableManager = ins;
                }
            }
        }
        return ins;
    }

    public void addDisposable (Disposable disposable){
        CompositeDisposable container = compositeDisposable;
        if (container != null) {
            container.add(disposable);
        } else {
            // A manager that was already cleared has no container, so a subscription added late
            // through an old reference is disposed at once instead of being kept.
            disposable.dispose();
        }
    }

    public void clearDisposable(){
        compositeDisposable.dispose();
        compositeDisposable.clear();
        compositeDisposable = null;
        disposableManager = null;
    }

}
