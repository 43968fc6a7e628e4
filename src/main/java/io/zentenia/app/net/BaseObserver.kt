package io.zentenia.app.net

import android.util.Log
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.zentenia.app.base.DisposableContainer

/**
 * Hands its Disposable to the container on subscribe and logs errors; onNext is the caller's.
 */
abstract class BaseObserver<T : Any>(private val container: DisposableContainer) : Observer<T> {

    override fun onSubscribe(d: Disposable) {
        container.addDisposable(d)
    }

    override fun onError(e: Throwable) {
        Log.e("BaseObserver", "request failed", e)
    }

    override fun onComplete() {
    }
}
