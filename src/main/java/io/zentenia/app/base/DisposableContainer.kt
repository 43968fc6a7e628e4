/*
 * Declares a single hook for handing RxJava Disposables to an owner.
 */
package io.zentenia.app.base

import io.reactivex.rxjava3.disposables.Disposable

interface DisposableContainer {
    fun addDisposable(disposable: Disposable)
}
