/*
 * Runs the second step of sign-up, which also serves password reset. getInstance stores the user
 * as JSON and a reset flag in the arguments, and onCreate restores them before any view is built.
 * The view then shows either an editable username or, on reset, the fixed username. Once both
 * password fields match, it sends the credentials through updateInfo. A "Success" reply opens
 * SignUp3Fragment as a dialog; any other reply shows the last response's text.
 */
package com.selsalix.motionvibe.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.IdValueResponse
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.showDialogFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText
import io.reactivex.rxkotlin.addTo

class SignUp2Fragment : BaseFragment() {
    override val layoutId: Int = R.layout.fragment_sign_up_2
    override val navigationSettings: Void? = null


    private var isResetPassword : Boolean = false
    private lateinit var user : User
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Expects the arguments built by getInstance: the user comes back from the JSON string
        // stored under KEY_USER.
        user = Gson().fromJson(arguments!!.getString(KEY_USER),User::class.java)
        isResetPassword = requireArguments().getBoolean(SignUpFragment.PASSWORD_RESET,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset mode swaps the name greeting for a bold "Hi,", shows the username as plain text
        // and hides the username input so it cannot be edited.
        if(isResetPassword){
            view.findViewById<TextView>(R.id.signupFirstName)!!.text = "Hi,"


            // Setting new LayoutParams replaces whatever the layout gave this view: full width,
            // wrap height and a 40-pixel bottom margin.
            view.findViewById<TextView>(R.id.signupFirstName)!!.layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(0,0,0,40)
                }
            view.findViewById<TextView>(R.id.signupFirstName)!!.setTypeface(view.findViewById<TextView>(R.id.signupFirstName)!!.typeface,Typeface.BOLD)


            view.findViewById<TextView>(R.id.signUpUsernameFound)!!.text = "Your username is " + user.userName
            view.findViewById<View>(R.id.signUpUsernameFound)!!.visibility = View.VISIBLE
            view.findViewById<View>(R.id.signupUsername)!!.visibility = View.GONE
        }else{
            view.findViewById<TextView>(R.id.signupFirstName)!!.text = getString(R.string.signup_hi, user.firstName)
            view.findViewById<FloatingLabelEditText>(R.id.signupUsername)!!.setText(user.userName)
        }

        view.findViewById<Button>(R.id.signUpButton)!!.setOnClickListener {
            val password = view.findViewById<FloatingLabelEditText>(R.id.signupPassword)!!.getText()
            // An empty password and a mismatch with the repeat field both show the same error on
            // the first field, and no request is sent.
            if (password.isEmpty() || password != view.findViewById<FloatingLabelEditText>(R.id.signupPasswordRepeat)!!.getText()) {
                view.findViewById<FloatingLabelEditText>(R.id.signupPassword)!!.setError(getString(R.string.signup_passwordsDontMatch))
                return@setOnClickListener
            }

            // A password reset keeps the current username
            var username : String = ""
            if(!isResetPassword){
                username = view.findViewById<FloatingLabelEditText>(R.id.signupUsername)!!.getText()
            }
            user.updateInfo(appService,newUserName = username,newPassword = password)
                .attachProgressInterface(activity as ProgressInterface)
                .subscribe({
                    // Success is any response whose value contains "Success" as a substring. For
                    // example, values ["Error", "Success: saved"] count as success.
                    if (it.any { answer -> answer.value.contains("Success") }) {
                        // The password is read again from the field. The username is empty in
                        // reset mode.
                        showDialogFragment(SignUp3Fragment.getInstance(user,username,view.findViewById<FloatingLabelEditText>(R.id.signupPassword)!!.getText()))
                    } else {
                        showMessage(it.last())
                    }
                }, {
                    // Failures show their message to the user and are recorded to Crashlytics.
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    FirebaseCrashlytics.getInstance().recordException(it)
                })
                .addTo(disposable)

        }
    }

    companion object {
        fun getInstance(user: User, isResetPassword: Boolean): SignUp2Fragment {
            return SignUp2Fragment().apply {
                // The user is stored as a JSON string, and the flag uses the PASSWORD_RESET key
                // from SignUpFragment, which onCreate reads back.
                arguments = bundleOf(KEY_USER to Gson().toJson(user), SignUpFragment.PASSWORD_RESET to isResetPassword)
            }
        }

        val KEY_USER = "user"
    }

    /**
     * Shows only the value text of the given response, as a short toast.
     */
    private fun showMessage(it: IdValueResponse) {
        Toast.makeText(context, it.value, Toast.LENGTH_SHORT).show()
    }
}
