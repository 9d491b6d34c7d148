/*
 * Drives the three sign-up steps through MainActivity under Robolectric against a MemberServer on
 * port 8431, then checks both the screens and the server's in-memory records. The helpers find
 * views on the topmost fragment, type into FloatingLabelEditText fields and click buttons. Replies
 * arrive on a background thread and reach the UI through the paused main looper, so waitFor
 * alternates real sleeps with looper time. Each test starts the activity itself in sign-up or
 * reset mode.
 */
package com.selsalix.motionvibe

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.fragment.SignUpFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText
import memberserver.MemberServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    /**
     * JUnit makes a new instance for every test, so each test reloads the members file and starts
     * from unchanged data.
     */
    private val server = MemberServer("stubs/members.json", 8431)
    private lateinit var activity: MainActivity

    @Before
    fun startServer() {
        server.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * setup runs the activity through its lifecycle to resumed, so step one is on screen when this
     * returns.
     */
    private fun start(passwordReset: Boolean) {
        val intent = Intent().putExtra(SignUpFragment.PASSWORD_RESET, passwordReset)
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Steps stack up, one, two and three fragments, so the last one is the visible step.
     */
    private fun screen() = activity.supportFragmentManager.fragments.last().requireView()

    private fun <T : View> view(id: Int) = screen().findViewById<T>(id)

    private fun type(id: Int, text: String) = view<FloatingLabelEditText>(id).setText(text)

    /**
     * Up to 500 rounds of 10 ms real sleep, letting the server answer, and 20 ms of looper time,
     * letting the reply be delivered; after about 5 s of real time the final assert fails.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            if (!done()) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            }
        }
        assertTrue(done())
    }

    private fun click(id: Int) = view<Button>(id).performClick()

    /**
     * screens is the fragment count expected once step one succeeds; pass 1 where step one should
     * fail, and nothing is awaited here.
     */
    private fun stepOne(number: String, lastName: String, screens: Int = 2) {
        type(R.id.signupBarcode, number)
        type(R.id.signupLastName, lastName)
        click(R.id.signUpButton)
        if (screens > 1) waitFor { activity.supportFragmentManager.fragments.size == screens }
    }

    private fun stepTwo(password: String, repeat: String = password) {
        type(R.id.signupPassword, password)
        type(R.id.signupPasswordRepeat, repeat)
        click(R.id.signUpButton)
    }

    /**
     * Reads the laid-out child views, so it counts rows the RecyclerView has attached, not adapter
     * items.
     */
    private fun clubs() = view<RecyclerView>(R.id.signUpRecycler).let { list -> (0 until list.childCount).map { list.getChildAt(it) as CheckBox } }

    private fun stepThree(club: Int) {
        waitFor { activity.supportFragmentManager.fragments.size == 3 && clubs().size == 3 }
        clubs()[club].performClick()
        click(R.id.signUpButton)
        // The end of the flow shows as a new MainActivity start, not as a fragment change.
        waitFor { shadowOf(activity).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun startsStepOneInSignUpOrResetMode() {
        start(passwordReset = false)
        // The second start builds a new activity, and view reads from it because activity is
        // reassigned.
        assertEquals("SIGN UP", view<Button>(R.id.signUpButton).text)
        start(passwordReset = true)
        assertEquals("RESET PASSWORD", view<Button>(R.id.signUpButton).text)
        assertEquals("Can't Remember Your Password?", view<TextView>(R.id.signupTopText).text)
    }

    @Test
    fun signsUpAMember() {
        start(passwordReset = false)
        // The lower-case "berg" passes because the server compares last names ignoring case.
        stepOne("1001", "berg")
        assertEquals("Hi Anna,", view<TextView>(R.id.signupFirstName).text)
        assertEquals("anna", view<FloatingLabelEditText>(R.id.signupUsername).getText())
        type(R.id.signupUsername, "annab")
        stepTwo("secret")
        waitFor { activity.supportFragmentManager.fragments.size == 3 && clubs().size == 3 }
        // The button stays disabled until some club is checked.
        assertFalse(view<Button>(R.id.signUpButton).isEnabled)
        clubs()[0].performClick()
        assertTrue(view<Button>(R.id.signUpButton).isEnabled)
        stepThree(club = 1)
        // Club 0 was checked, then club 1; only club 1 stays checked, and its organizationID 2 is
        // what the server stores.
        assertEquals(listOf(false, true), clubs().take(2).map { it.isChecked })
        // server.data is the server's live record, so the app's update shows here directly.
        val member = server.data.members[0]
        assertEquals(listOf("annab", "secret", 2), listOf(member.userName, member.password, member.homeClubId))
        val saved = activity.getSharedPreferences(User.PREFERENCES, Context.MODE_PRIVATE).getString(User.KEY_USER, null)
        // Only the member number is checked in the saved JSON.
        assertTrue(saved!!.contains("\"memberNumber\":\"1001\""))
    }

    @Test
    fun resetsAPasswordKeepingTheUsername() {
        start(passwordReset = true)
        stepOne("1002", "Cole")
        // Reset mode greets without a first name, shows the found username as text and hides the
        // username field.
        assertEquals("Hi,", view<TextView>(R.id.signupFirstName).text)
        assertEquals("Your username is ben", view<TextView>(R.id.signUpUsernameFound).text)
        assertEquals(View.GONE, view<View>(R.id.signupUsername).visibility)
        stepTwo("newpass")
        stepThree(club = 2)
        val member = server.data.members[1]
        // The username stays ben while the password and club change, 3 being the third row's id.
        assertEquals(listOf("ben", "newpass", 3), listOf(member.userName, member.password, member.homeClubId))
    }

    @Test
    fun stepOneShowsEachFailureAndRecordsIt() {
        start(passwordReset = false)
        // A wrong last name for 1001 gives a 403, expected as a dialog.
        stepOne("1001", "Smith", screens = 1)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("doesn't match"))
        stepOne("9999", "Berg", screens = 1)
        // The message itself is compared because the previous dialog remains the latest until the
        // new one appears.
        waitFor { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == activity.getString(R.string.error_memberNumberNotFound) }
        start(passwordReset = true)
        stepOne("9999", "Berg", screens = 1)
        // Reset mode shows its own wording for the same unknown number.
        waitFor { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.startsWith("That membership number is not valid") }
        server.stop()
        // With the server stopped the lookup fails to connect, and that error is expected in a
        // toast rather than a dialog.
        stepOne("1001", "Berg", screens = 1)
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("Failed to connect") == true }
        // Four failures, four records: the FirebaseCrashlytics class here logs each recorded
        // exception under that tag.
        assertEquals(4, ShadowLog.getLogsForTag("FirebaseCrashlytics").size)
    }

    @Test
    fun stepTwoRefusesBadPasswordsAndATakenUsername() {
        start(passwordReset = false)
        stepOne("1001", "Berg")
        // An empty pair and a mismatched pair both put the same error on the password field.
        for ((password, repeat) in listOf("" to "", "secret" to "other")) {
            stepTwo(password, repeat)
            // Child 1 is the inner EditText, because the label is added first.
            val field = view<FloatingLabelEditText>(R.id.signupPassword).getChildAt(1) as EditText
            assertEquals(activity.getString(R.string.signup_passwordsDontMatch), field.error)
            // Clearing the error lets the next round prove it is set again.
            field.error = null
        }
        type(R.id.signupUsername, "ben")
        stepTwo("secret")
        // ben belongs to member 1002, so the server refuses the whole update and its refusal text
        // is toasted.
        waitFor { ShadowToast.getTextOfLatestToast() == "Username ben is taken" }
        // Nothing was applied: member 1001 keeps its old username and password.
        assertEquals(listOf("anna", "old"), server.data.members[0].let { listOf(it.userName, it.password) })
        assertEquals(2, activity.supportFragmentManager.fragments.size)
    }
}
