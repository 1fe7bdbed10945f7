package pis.android.rssplayer.androidtv

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start (not a test, not in the plain test run): starts the app under Robolectric as a TV launcher
 * would, with the host's part of TvHost, lets it settle, prints the texts on screen and saves a screenshot
 * (when main found the native graphics library for this machine).
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartOnTv {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        val target = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
        launch.setClassName(target.packageName, target.name)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(target.name) as Class<Activity>, launch).setup().get()
        println("Started ${target.name} (API stand-in at ${System.getProperty("rssplayer.api.url")})")

        // Settles: the main looper's clock runs with real time, so animations run and the app's io threads
        // and the stand-in server answer meanwhile.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }

        val screen = activity.window.decorView
        println("Texts on screen:")
        printTexts(screen)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("Dialog:")
            printTexts(it.window!!.decorView)
        }

        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") return
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.output"), "start-screen.png")
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("start.output", args[0])
            // The screenshot needs native graphics: Robolectric's native runtime for this OS and processor, which it
            // loads for SDK 35 from android-all's native/<os>/<arch>/. Without it a (LEGACY) bitmap would be blank.
            val os = System.getProperty("os.name").lowercase().let {
                when { it.startsWith("win") -> "windows"; it.startsWith("mac") -> "mac"; else -> it }
            }
            val arch = System.getProperty("os.arch").lowercase().let { if (it == "amd64") "x86_64" else it }
            val library = "native/$os/$arch/" + System.mapLibraryName((if (os == "windows") "lib" else "") + "android_runtime")
            if (StartOnTv::class.java.classLoader.getResource(library) != null) System.setProperty("robolectric.graphicsMode", "NATIVE")
            else println("No native graphics library ($library) for this machine: no screenshot is saved")
            val result = JUnitCore.runClasses(StartOnTv::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
