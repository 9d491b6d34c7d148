/*
 * Drives the first sign-up screen, which is reused for password reset. It sends the entered
 * barcode and last name to User.signup. On success, it hands the returned user and the reset flag
 * on to SignUp2Fragment. The reset flag comes from arguments set in getInstance. It changes the
 * button and heading text and the wording of one error. Errors are told apart by comparing their
 * message with string resources. Two known messages get a non-cancelable dialog, any other message
 * gets a toast, and every error is recorded to Crashlytics.
 */
package com.selsalix.motionvibe.ui.fragment

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.App
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.LoginService
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.showDialogFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText
import io.reactivex.rxkotlin.addTo

class SignUpFragment : BaseFragment() {

    override val navigationSettings: Nothing?
        get() = null
    override val layoutId: Int
        get(): Int = R.layout.fragment_sign_up


    /**
     * Resolved on first use, which must come after attachment because requireActivity throws
     * otherwise. The application must be App.
     */
    private val loginService: LoginService by lazy {
        (requireActivity().application as App).loginService
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.signUpBack).setOnClickListener {
            requireActivity().onBackPressed()
        }
        // requireArguments throws if no arguments were set. getInstance always sets them, and
        // false means plain sign-up.
        val isPasswordReset = requireArguments().getBoolean(PASSWORD_RESET, false)
        if (isPasswordReset) {
            requireView().findViewById<Button>(R.id.signUpButton).text = "RESET PASSWORD"
            requireView().findViewById<TextView>(R.id.signupTopText).text = "Can't Remember Your Password?"
            // Reapplies the current typeface with NORMAL style, dropping any bold or italic style
            // set by the layout.
            requireView().findViewById<Button>(R.id.signUpButton).setTypeface(requireView().findViewById<Button>(R.id.signUpButton).typeface, Typeface.NORMAL)
        } else {
            // Letter spacing is in ems, so 0.15 adds 15% of the text size between characters.
            requireView().findViewById<Button>(R.id.signUpButton).letterSpacing = 0.15F
        }
        requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener {
            // Both fields are read when the button is clicked. Every click starts and subscribes
            // to a new request.
            User.signup(loginService, requireContext(), requireView().findViewById<FloatingLabelEditText>(R.id.signupBarcode).getText(), requireView().findViewById<FloatingLabelEditText>(R.id.signupLastName).getText())
                    .attachProgressInterface(activity as ProgressInterface)
                    .subscribe({
                        showChangePassword(it, isPasswordReset)
                    }, {
                        when {
                            // Matching is exact string equality. A message worded differently from
                            // the resource falls through to the toast.
                            it.message == requireContext().getString(R.string.error_lastNameDoesNotMatch) -> {
                                showErrorDialog("The last name you entered doesn't match your membership number. Please try again or contact Membership Services for more information regarding your account.")
                            }
                            it.message == requireContext().getString(R.string.error_memberNumberNotFound) -> {
                                // The same server error gets reset-specific wording only in reset
                                // mode. Otherwise the resource text itself is shown.
                                if (isPasswordReset) {
                                    showErrorDialog("That membership number is not valid. Please try again or contact Membership Services for more information regarding your account.")
                                } else {
                                    showErrorDialog(requireContext().getString(R.string.error_memberNumberNotFound))
                                }
                            }
                            else -> {
                                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                        // Recorded for every error, including ones already explained to the user
                        // in a dialog.
                        FirebaseCrashlytics.getInstance().recordException(it)
                    })
                    .addTo(disposable)
        }
    }

    private fun showErrorDialog(message: String) {
        // Because the dialog is not cancelable, back or an outside tap won't close it. The empty
        // Ok handler still dismisses it, since AlertDialog buttons dismiss by default.
        AlertDialog.Builder(requireContext())
                .setTitle("We are sorry.")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok") { _, _ -> }
                .create()
                .show()
    }

    private fun showChangePassword(user: User, isPasswordReset: Boolean) {
        showDialogFragment(SignUp2Fragment.getInstance(user, isPasswordReset))
    }

    companion object {

        const val PASSWORD_RESET = "passwordReset"
        /**
         * Calling it with no argument gives the sign-up variant. Passing true switches to the
         * reset texts and messages.
         */
        fun getInstance(isPasswordReset: Boolean = false) = SignUpFragment().apply {
            arguments = bundleOf(PASSWORD_RESET to isPasswordReset)
        }
    }
}
