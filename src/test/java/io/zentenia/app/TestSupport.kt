package io.zentenia.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import io.zentenia.app.manager.UserManager
import io.zentenia.app.user.model.User
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.io.IOException
import java.net.InetAddress
import java.net.Socket

const val ACCOUNT = "demo@zentenia.io"
const val PASSWORD = "demo-password"
const val CONSOLE = "http://127.0.0.1:8917/"

val context: Context get() = RuntimeEnvironment.getApplication()

/** Starts a stand-in with the README's command and waits until it listens on host:port. */
fun startStandIn(host: String, port: Int, vararg command: String): Process {
    // Output is merged and discarded, so the child never blocks on a full pipe.
    val process = ProcessBuilder("python3", *command).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    // The port gets up to 10 seconds to start accepting.
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        try {
            // A successful connect means the server is listening, and the probe socket is closed
            // at once.
            Socket(host, port).close()
            return process
        } catch (e: IOException) {
            // Fails at once if the process has died, rather than waiting out the deadline.
            check(process.isAlive && System.currentTimeMillis() < deadline) { "${command.toList()} did not start" }
            Thread.sleep(100)
        }
    }
}

fun startDevice(ip: String) = startStandIn(ip, 9017, "stubs/device.py", ip, "02:00:00:00:00:0${ip.last()}")

fun startConsole() = startStandIn("127.0.0.1", 8917, "stubs/console.py", "127.0.0.1", "8917")

fun stop(process: Process) {
    process.destroy()
    process.waitFor()
}

/** A test class's stand-ins: started before its tests, stopped after them. */
class StandIns(private vararg val starts: () -> Process) : ExternalResource() {
    private var processes = listOf<Process>()
    /**
     * Starts the processes in the given order and keeps them, so that after can stop each one.
     */
    override fun before() { processes = starts.map { it() } }
    override fun after() = processes.forEach(::stop)
}

/**
 * Each ip gets its own start lambda, so every device runs as a separate process.
 */
fun devices(vararg ips: String) = StandIns(*ips.map { ip -> { startDevice(ip) } }.toTypedArray())

/** Runs the main looper until the condition holds: worker threads post their results to it. */
fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        // Idling first lets results posted to the main looper run before each check.
        ShadowLooper.idleMainLooper()
        if (condition()) return
        // The deadline is checked after the condition, so a condition that holds is accepted even
        // when it is late.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(50)
    }
}

/**
 * Marks the user as logged in directly, with no console call.
 */
fun logIn() = UserManager.userDidLogin(User().apply { account = ACCOUNT }, context)

/** The active network: a connected one of the given type, or none; Wi-Fi reports 127.0.0.1. */
fun setNetwork(type: Int?) {
    // A null type leaves no active network; otherwise a connected network of that type is set.
    shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(type?.let {
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
    })
    // The Wi-Fi info is set whatever the type, so the reported address is always 127.0.0.1.
    val info = ShadowWifiInfo.newInstance()
    shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"))
    shadowOf(context.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
}
