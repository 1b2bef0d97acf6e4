package com.gensee.rx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Process-wide holder for Rx subscriptions; all callers share the one instance returned by
 * getIns().
 */
public class RxDisposableManager {

    private static RxDisposableManager disposableManager;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    RxDisposableManager() {
    }

    public static RxDisposableManager getIns() {
        if(disposableManager ==null){
            synchronized (RxDisposableManager.class){
                if (disposableManager == null){
                    disposableManager = new RxDisposableManager();
                }
            }
        }
        return disposableManager;
    }

    public void addDisposable (Disposable disposable){
        compositeDisposable.add(disposable);
    }

    /**
     * Disposes everything added so far and drops the singleton, so the next getIns() builds a
     * fresh manager with a new container.
     */
    public void clearDisposable(){
        compositeDisposable.dispose();
        compositeDisposable.clear();
        compositeDisposable = null;
        disposableManager = null;
    }

}
