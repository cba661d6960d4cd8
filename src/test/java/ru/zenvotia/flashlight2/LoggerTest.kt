/*
 * Robolectric test that calls each Logger level once, then checks that the last five logcat
 * entries under tag Logger have the matching priorities in call order and that the last five lines
 * of log_flashlight.txt are the level name, "-Logger:" and that entry's message.
 */
package ru.zenvotia.flashlight2

import android.os.Environment
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    @Test
    fun eachLevelWritesLogcatAndFileLine() {
        Logger.debug("d")
        Logger.info("i")
        Logger.error("e")
        Logger.verbose("v")
        Logger.warn("w")

        val logs = ShadowLog.getLogsForTag("Logger").takeLast(5)
        assertEquals(listOf(Log.DEBUG, Log.INFO, Log.ERROR, Log.VERBOSE, Log.WARN), logs.map { it.type })
        val lines = File(Environment.getExternalStorageDirectory(), "log_flashlight.txt").readLines().takeLast(5)
        listOf("debug", "info", "error", "verb", "warn").forEachIndexed { n, level ->
            assertTrue(logs[n].msg, logs[n].msg.matches(Regex("\\[.*]: ${level[0]}")))
            assertEquals("$level-Logger:" + logs[n].msg, lines[n])
        }
    }
}
