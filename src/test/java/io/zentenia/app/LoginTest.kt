package io.zentenia.app

import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import io.zentenia.app.device.DiscoveryActivity
import io.zentenia.app.manager.UserManager
import io.zentenia.app.user.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var login: LoginActivity

    @Before
    fun openLogin() {
        // Set before the activity is built. sApi builds a new Retrofit on every read, so later
        // changes to the property also take effect, which noConsoleAnsweringIsRefused relies on.
        System.setProperty("zentenia.server", CONSOLE)
        // Clears any user left by an earlier test, so isLogin starts out false.
        UserManager.logout(context)
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun typeAndSend(account: String, password: String, taps: Int = 1) {
        login.findViewById<EditText>(R.id.email).setText(account)
        login.findViewById<EditText>(R.id.password).setText(password)
        // With taps = 0 nothing is clicked, and sending is left to the caller.
        repeat(taps) { login.findViewById<Button>(R.id.email_sign_in_button).performClick() }
    }

    private val passwordError get() = login.findViewById<EditText>(R.id.password).error?.toString()

    @Test
    fun listedAccountOpensMainAndIsStored() {
        // Two taps in a row: the second must not send a second request.
        typeAndSend(ACCOUNT, PASSWORD, taps = 2)
        waitUntil { login.isFinishing }

        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // nextStartedActivity removes each intent it returns, so a second start would show up
        // here.
        assertNull("the second tap sent nothing", shadowOf(login).nextStartedActivity)
        assertTrue(UserManager.isLogin(login))
        assertEquals(ACCOUNT, User.load(context).account)
    }

    @Test
    fun emptyFieldsAreRequired() {
        val required = login.getString(R.string.error_field_required)
        typeAndSend("", PASSWORD)
        assertEquals(required, login.findViewById<EditText>(R.id.email).error.toString())

        typeAndSend(ACCOUNT, "")
        assertEquals(required, passwordError)
        // One looper pass with a condition that is always true lets already-posted work run, so a
        // request sent despite the error would have had its chance to finish the screen.
        waitUntil { true }
        assertFalse(login.isFinishing)
    }

    @Test
    fun wrongPasswordFromTheKeyboardIsRefused() {
        typeAndSend(ACCOUNT, "wrong", taps = 0)
        // The keyboard's done action on the password field must trigger the same attempt as the
        // button.
        login.findViewById<EditText>(R.id.password).onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { passwordError != null }

        assertEquals(login.getString(R.string.error_incorrect_password), passwordError)
        assertFalse(login.isFinishing)
        assertFalse(UserManager.isLogin(login))
    }

    @Test
    fun noConsoleAnsweringIsRefused() {
        // Nothing listens on port 9 here, so no reply comes, and that case must show the same
        // error as a wrong password.
        System.setProperty("zentenia.server", "http://127.0.0.1:9/")
        typeAndSend(ACCOUNT, PASSWORD)
        waitUntil { passwordError != null }

        assertEquals(login.getString(R.string.error_incorrect_password), passwordError)
        assertFalse(UserManager.isLogin(login))
    }

    @Test
    fun mainOpensDiscoveryAndLogsOut() {
        logIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(R.id.button_discovery).performClick()
        assertEquals(DiscoveryActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        main.findViewById<Button>(R.id.button_logout).performClick()
        assertFalse(UserManager.isLogin(main))
        // Logout removes the stored User as well as the login state.
        assertNull(User.load(context))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun storedUserIsLoadedOnFirstUse() {
        // Saved straight to storage without userDidLogin, so getUser has to read it back.
        User().apply { account = ACCOUNT }.save(context)
        assertEquals(ACCOUNT, UserManager.getUser().account)
    }

    companion object {
        @ClassRule @JvmField
        val standIns = StandIns(::startConsole)
    }
}
