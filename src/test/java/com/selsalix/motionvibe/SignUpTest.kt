package com.selsalix.motionvibe

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.selsalix.motionvibe.ui.fragment.SignUpFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    private lateinit var activity: MainActivity

    private fun start(passwordReset: Boolean) {
        val intent = Intent().putExtra(SignUpFragment.PASSWORD_RESET, passwordReset)
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun screen() = activity.supportFragmentManager.fragments.last().requireView()

    private fun <T : View> view(id: Int) = screen().findViewById<T>(id)

    @Test
    fun startsStepOneInSignUpOrResetMode() {
        start(passwordReset = false)
        assertEquals("SIGN UP", view<Button>(R.id.signUpButton).text)
        start(passwordReset = true)
        assertEquals("RESET PASSWORD", view<Button>(R.id.signUpButton).text)
        assertEquals("Can't Remember Your Password?", view<TextView>(R.id.signupTopText).text)
    }
}
