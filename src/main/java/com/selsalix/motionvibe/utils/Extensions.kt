package com.selsalix.motionvibe.utils

import androidx.fragment.app.Fragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.ProgressInterface
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs the call off the main thread, answers on it, and shows progress while it runs. */
fun <T> Single<T>.attachProgressInterface(progressInterface: ProgressInterface): Single<T> =
    subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { progressInterface.showProgress() }
        .doFinally { progressInterface.hideProgress() }

/** Shows the next step over this one; Back returns to this one. */
fun Fragment.showDialogFragment(fragment: Fragment) {
    parentFragmentManager.beginTransaction()
        .add(R.id.container, fragment)
        .addToBackStack(null)
        .commit()
}
