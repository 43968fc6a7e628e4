package io.zentenia.app

import io.zentenia.app.device.model.Device
import io.zentenia.app.manager.DeviceManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeviceManagerTest {

    @Before
    fun logInFirst() = logIn()

    private fun toastShows(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun refusedStartShowsTheDevicesDetails() {
        assertFalse(DeviceManager.start("127.0.0.4"))
        toastShows("启动失败：device not bound")
    }

    @Test
    fun statusReturnsAndSetsBoundAndProcess() {
        val device = Device().apply { ip = "127.0.0.5" }
        assertTrue(DeviceManager.bind(device.ip, ""))
        assertTrue(DeviceManager.start(device.ip))
        // status returns bound and process in that order, and also writes both into the Device it
        // was given.
        assertArrayEquals(booleanArrayOf(true, true), DeviceManager.status(device))
        assertTrue(device.isBound && device.isProcess)

        assertTrue(DeviceManager.stop(device.ip))
        // After stop the device stays bound, but no process runs.
        assertArrayEquals(booleanArrayOf(true, false), DeviceManager.status(device))
        assertFalse(device.isProcess)
    }

    @Test
    fun deviceNotAnsweringGivesServerNotAnswering() {
        val silent = Device().apply { ip = "127.0.0.9" }
        assertFalse(DeviceManager.bind(silent.ip, ""))
        toastShows("绑定失败：服务器未响应")
        assertFalse(DeviceManager.start(silent.ip))
        toastShows("启动失败：服务器未响应")
        assertFalse(DeviceManager.stop(silent.ip))
        toastShows("停止失败：服务器未响应")
        assertArrayEquals(booleanArrayOf(false, false), DeviceManager.status(silent))
        toastShows("读取状态失败：服务器未响应")
    }

    companion object {
        @ClassRule @JvmField
        val standIns = devices("127.0.0.4", "127.0.0.5")
    }
}
