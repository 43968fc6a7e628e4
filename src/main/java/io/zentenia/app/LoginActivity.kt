/*
 * Shows an account/password form and submits it to the login API. Both the password field's
 * done/enter action and the sign-in button go through attemptLogin, which ignores calls while
 * mIsRequesting is set, requires both fields to be non-empty, then sends a LoginRequestBean
 * through sApi. Results come back on the main thread to an observer that hides the spinner, shows
 * any non-200 code as an error on the password field, and on success registers the user with
 * UserManager and replaces this screen with MainActivity. showProgress swaps the form and the
 * spinner with a short fade.
 */
package io.zentenia.app

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import io.zentenia.app.base.BaseActivity
import io.zentenia.app.bean.LoginRequestBean
import io.zentenia.app.bean.LoginResponseBean
import io.zentenia.app.manager.UserManager
import io.zentenia.app.net.BaseObserver
import io.zentenia.app.net.sApi
import io.zentenia.app.user.model.User
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotterknife.bindView

/**
 * A login screen that offers login via account/password.
 */
class LoginActivity : BaseActivity() {

    // UI references.
    private val mProgressView: ProgressBar by bindView(R.id.login_progress)
    private val mAccountView: EditText by bindView(R.id.email)
    internal val mPasswordView: EditText by bindView(R.id.password)
    private val mEmailSignInButton: Button by bindView(R.id.email_sign_in_button)
    private val mEmailLoginForm: LinearLayout by bindView(R.id.email_login_form)
    private val mLoginFormView: ScrollView by bindView(R.id.login_form)


    /**
     * True from the start of attemptLogin until validation fails or the request reaches onNext or
     * onError; while it is set, further taps and enter presses do nothing.
     */
    internal var mIsRequesting = false

    /**
     * The kotterknife delegates look views up lazily in the current layout, so none of the view
     * fields may be read before setContentView has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // IME_NULL is reported for a hardware enter key and IME_ACTION_DONE for the keyboard's
        // done key; returning true consumes the event, false leaves it to default handling.
        mPasswordView.setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {
                attemptLogin()
                return@OnEditorActionListener true
            }
            false
        })

        mEmailSignInButton.setOnClickListener { attemptLogin() }
    }


    /**
     * Attempts to sign in with the account specified by the login form.
     * If a field is missing, the error is presented and no actual login
     * attempt is made.
     */
    private fun attemptLogin() {
        if (mIsRequesting) {
            return
        }
        mIsRequesting = true
        // Reset errors.
        mAccountView.error = null
        mPasswordView.error = null

        // Store values at the time of the login attempt.
        val account = mAccountView.text.toString()
        val password = mPasswordView.text.toString()

        // Each validation failure clears mIsRequesting again, since otherwise the form would stay
        // locked with no request in flight.
        if (TextUtils.isEmpty(account)) {
            mAccountView.error = getString(R.string.error_field_required)
            mAccountView.requestFocus()
            mIsRequesting = false
            return
        }

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.error = getString(R.string.error_field_required)
            mPasswordView.requestFocus()
            mIsRequesting = false
            return
        }

        val requestBean = LoginRequestBean(account, password)
        // The first subscribeOn runs the network call on the io scheduler, while the later
        // subscribeOn(mainThread) sets where subscription happens, so the doOnSubscribe that shows
        // the spinner runs on the main thread.
        sApi.login(requestBean)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showProgress(true) }
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<LoginResponseBean>(this) {
                    override fun onNext(bean: LoginResponseBean) {
                        showProgress(false)
                        // code is nullable, so a reply without a code also fails here: null != 200
                        // is true and control goes to onError.
                        if (bean.code != 200) {
                            onError(Error("请求失败"))
                        } else {
                            val user = User()
                            user.account = account
                            // Only the account is copied into the User; the password is not stored
                            // on it.
                            UserManager.userDidLogin(user, this@LoginActivity)
                            openMainActivity(user)
                        }
                        mIsRequesting = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        showProgress(false)
                        mIsRequesting = false
                        // Every failure arriving here, a non-200 code or an error from the
                        // request, is shown as the incorrect-password message on the password
                        // field.
                        mPasswordView.error = getString(R.string.error_incorrect_password)
                        mPasswordView.requestFocus()
                    }
                })
    }

    /**
     * Shows or hides the progress UI, hiding or showing the login form.
     */
    internal fun showProgress(show: Boolean) {
        // Fade the login form and the progress spinner with ViewPropertyAnimator.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        // The final visibility is set at once and set again by the end listener when the fade
        // finishes; the spinner below mirrors the form with the opposite values.
        mLoginFormView.visibility = if (show) View.GONE else View.VISIBLE
        mLoginFormView.animate()
                .setDuration(shortAnimTime.toLong())
                .alpha(if (show) 0f else 1f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        mLoginFormView.visibility = if (show) View.GONE else View.VISIBLE
                    }
                })

        mProgressView.visibility = if (show) View.VISIBLE else View.GONE
        mProgressView.animate()
                .setDuration(shortAnimTime.toLong())
                .alpha(if (show) 1f else 0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        mProgressView.visibility = if (show) View.VISIBLE else View.GONE
                    }
                })

    }


    internal fun openMainActivity(user: User) {
        val intent = Intent(this, MainActivity::class.java)
        // finish() removes the login screen from the back stack, so pressing back in MainActivity
        // does not return here.
        startActivity(intent)
        finish()
    }

    companion object {
        private val TAG = "LoginActivity"

    }
}
