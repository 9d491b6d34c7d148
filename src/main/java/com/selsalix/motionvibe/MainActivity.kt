/*
 * Hosts the sign-up screens in R.id.container, starting with a SignUpFragment whose mode comes
 * from the intent's PASSWORD_RESET extra, false when absent. It also serves as the
 * ProgressInterface, toggling the shared progress view.
 */
package com.selsalix.motionvibe

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.fragment.SignUpFragment

class MainActivity : FragmentActivity(), ProgressInterface {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores the saved fragments itself; adding another
        // here would stack a duplicate first step.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, SignUpFragment.getInstance(intent.getBooleanExtra(SignUpFragment.PASSWORD_RESET, false)))
                .commit()
        }
    }

    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        // GONE also removes the view from layout, not just from sight.
        findViewById<View>(R.id.progress).visibility = View.GONE
    }
}
