/*
 * Runs the last sign-up step. It rebuilds a User from Gson JSON in the arguments, loads that
 * user's organizations into a checkable list, and lets exactly one club be picked before
 * submitting the new home club, username and password. getInstance writes the three argument keys
 * and onCreate reads them back, so both sides must stay in step. onStart fills the adapter only
 * while it is empty. Checking a club enables the button and binds it to that organization. A
 * response containing "Success" saves the user and opens MainActivity.
 */
package com.selsalix.motionvibe.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.IdValueResponse
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.CheckableClubDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.attachProgressInterface
import io.reactivex.rxkotlin.addTo

class SignUp3Fragment : BaseFragment() {

    override val navigationSettings: Nothing?
        get() = null
    override val layoutId: Int
        get(): Int = R.layout.fragment_sign_up_3

    /**
     * Parsed in onCreate. Being lateinit, any use before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var user: User
    /**
     * Created with the fragment rather than the view, so its items survive view recreation and
     * onStart's emptiness check can skip reloading.
     */
    private val adapter = DelegateAdapter()
    private lateinit var newUsername: String
    private lateinit var newPassword: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gson = Gson()
        // The !! throws if the fragment was not built through getInstance, which is what stores
        // this JSON under KEY_USER.
        user = gson.fromJson(arguments!!.getString(KEY_USER), User::class.java)
        newUsername = arguments!!.getString(KEY_USERNAME)!!
        newPassword = arguments!!.getString(KEY_PASSWORD)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Disabled until onOrganizationChecked runs, so a submit always has an organization.
        requireView().findViewById<Button>(R.id.signUpButton).isEnabled = false
        requireView().findViewById<RecyclerView>(R.id.signUpRecycler).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.signUpRecycler).layoutManager = LinearLayoutManager(context)
        (requireView().findViewById<RecyclerView>(R.id.signUpRecycler).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    override fun onStart() {
        super.onStart()
        // The empty check means a fragment coming back to the foreground keeps its items and check
        // states. If the earlier load failed, the list is still empty, so the next onStart tries
        // again.
        if (adapter.isEmpty()) {
            // The hosting activity must implement ProgressInterface, or the cast throws.
            user.getOrganizations(appService)
                    .attachProgressInterface(activity as ProgressInterface)
                    .subscribe({
                        // Each organization is wrapped in a checkable row whose listener reports
                        // the checked organization back to this fragment.
                        adapter.updateItems(it.map { org ->
                            CheckableClubDisplayableItem(org,
                                clubCheckedChangeListener = this::onOrganizationChecked)
                        })
                    }, {
                        // The message is shown and recorded; the list stays empty.
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                        FirebaseCrashlytics.getInstance().recordException(it)
                    })
                    .addTo(disposable)
        }
    }

    private fun onOrganizationChecked(organization: Organization) {
        // setOnClickListener replaces the previous listener, so the button submits the most
        // recently checked organization.
        requireView().findViewById<Button>(R.id.signUpButton).isEnabled = true
        requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener {
            updateUser(organization)
        }
        val clubDisplayableItems = ArrayList<CheckableClubDisplayableItem>()
        // Copies the rows in adapter order, so index i below equals the adapter position. The cast
        // assumes every row is a club row.
        for (item in adapter) {
            clubDisplayableItems.add(item as CheckableClubDisplayableItem)
        }
        // Only one club can be checked at a time: uncheck all the others
        for ((i, it) in clubDisplayableItems.withIndex()) {
            // Rows are matched with equals on Organization, not by identity.
            if (it.organization != organization) {
                val wasChecked = it.isItemChecked
                it.isItemChecked = false
                // Only rows that really changed are rebound. For example, if row 1 was checked and
                // the user checks row 3, only position 1 is notified.
                if (wasChecked) {
                    adapter.notifyItemChanged(i)
                }
            }
        }
    }

    private fun updateUser(organization: Organization) {
        user.updateInfo(appService,
            newHomeClubId = organization.organizationID,
            newPassword = newPassword,
            newUserName = newUsername)
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({ response ->
                if (response.any { it.value.contains("Success") }) {
                    // The user is saved before MainActivity starts.
                    user.save(context = requireContext())
                    startActivity(Intent(context, MainActivity::class.java))
                } else {
                    // On failure, only the value of the last entry is shown.
                    showMessage(response.last())
                }
            }, {
                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                FirebaseCrashlytics.getInstance().recordException(it)
            })
            .addTo(disposable)
    }

    private fun showMessage(it: IdValueResponse) {
        Toast.makeText(context, it.value, Toast.LENGTH_SHORT).show()
    }


    companion object {
        /**
         * These keys are shared by getInstance and onCreate.
         */
        val KEY_USER = "user"
        val KEY_USERNAME = "username"
        val KEY_PASSWORD = "password"


        /**
         * The user travels as a JSON string, so User must round-trip through Gson.
         */
        fun getInstance(user: User, newUsername: String, newPassword: String): SignUp3Fragment {
            val fragment = SignUp3Fragment()
            val gson = Gson()
            fragment.arguments = Bundle().apply {
                putString(KEY_USER, gson.toJson(user))
                putString(KEY_USERNAME, newUsername)
                putString(KEY_PASSWORD, newPassword)
            }
            return fragment
        }
    }

}
