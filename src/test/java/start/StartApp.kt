package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quanenor.app.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the program in its host (Robolectric) and writes what the screen shows to target/start/:
 * screen.txt (the visible texts) and screen.png. Run from the README:
 *   mvn -B -ntp test -Dtest=StartApp [-Dstart.screen=tab:2 | -Dstart.screen=activity:CLASS] [-Dstart.extras=k=v,...]
 * Without start.screen it launches the manifest's launcher activity and follows the activities it starts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class StartApp {

    @Test
    fun start() {
        val screen = System.getProperty("start.screen", "")
        var activity: Activity = when {
            screen.startsWith("activity:") -> {
                val cls = Class.forName(screen.removePrefix("activity:")).asSubclass(Activity::class.java)
                val intent = Intent(RuntimeEnvironment.getApplication(), cls)
                System.getProperty("start.extras", "").split(",").filter { "=" in it }.forEach {
                    val (k, v) = it.split("=", limit = 2)
                    intent.putExtra(k, v.toBooleanStrictOrNull() ?: v)
                }
                Robolectric.buildActivity(cls, intent).setup().get()
            }
            else -> {
                val app = RuntimeEnvironment.getApplication()
                val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
                if (screen.startsWith("tab:")) main.showTab(screen.removePrefix("tab:").toInt())
                main
            }
        }
        settle()
        if (screen.isEmpty()) {
            while (true) {
                val next = shadowOf(activity).nextStartedActivity ?: break
                val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                activity = Robolectric.buildActivity(cls, next).setup().get()
                settle()
            }
        }
        val root = activity.window.decorView
        val out = File("target/start").apply { mkdirs() }
        val texts = ArrayList<String>()
        collectTexts(root, texts)
        File(out, "screen.txt").writeText(activity.javaClass.name + "\n" + texts.joinToString("\n") + "\n")
        println("Screen: " + activity.javaClass.name)
        texts.forEach { println("  " + it) }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote " + File(out, "screen.png").absolutePath)
    }

    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    private fun collectTexts(view: View, into: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), into)
    }
}
