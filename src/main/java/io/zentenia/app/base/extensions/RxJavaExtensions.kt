package io.zentenia.app.base.extensions

import io.reactivex.rxjava3.core.Observable

fun <T> Observable<T>.subscribeAsync() {

}
