/*
 * Subscribes on the io scheduler and discards every emitted item.
 */
package io.zentenia.app.base.extensions

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

fun <T> Observable<T>.subscribeAsync() {
    subscribeOn(Schedulers.io()).subscribe()
}
