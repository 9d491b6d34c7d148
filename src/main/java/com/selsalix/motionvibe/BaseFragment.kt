/*
 * Gives each screen a common base: a subclass names its layout, which onCreateView inflates
 * without attaching it to the container, and it reaches the API through the App's shared
 * AppService. Subscriptions the subclass adds to disposable are cleared when the fragment is
 * destroyed.
 */
package com.selsalix.motionvibe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selsalix.motionvibe.api.AppService
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {

    abstract val layoutId: Int
    abstract val navigationSettings: Any?

    val appService: AppService
        get() = (requireActivity().application as App).appService
    val disposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onDestroy() {
        // clear, unlike dispose, leaves the composite able to accept later additions.
        disposable.clear()
        super.onDestroy()
    }
}
