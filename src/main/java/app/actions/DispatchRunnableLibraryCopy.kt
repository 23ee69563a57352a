// Library-internal branches (ids 2-16) of app.actions.DispatchRunnable, kept verbatim out of the build.
package app.actions

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import androidx.recyclerview.widget.RecyclerView
import androidx.room.InvalidationTracker
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout

/**
 * Holds no state; every action works only on the instance passed to run.
 */
object DispatchRunnableLibraryCopy {
    /**
     * Each id casts instance to the type its branch expects, so a mismatched pair throws
     * ClassCastException; an id outside 2 to 16 matches no branch and does nothing.
     */
    fun run(id: Int, instance: Any) {
        when (id) {
            2 -> (instance as CarouselLayoutManager).requestLayout()
            3 -> {
                // Returns at once when loader.i is null, before any load work.
                val loader = instance as W.p_2
                // The check takes loader.e, the lock also held around both deliveries below, so
                // every read of i here happens under it.
                synchronized(loader.e) {
                    if (loader.i == null) return
                }
                // Any failure below, including a non-zero result code, is passed to loader.i?.B(t)
                // instead of E.
                try {
                    // c() runs outside the lock, so loader.e is not held while the load works.
                    val fontInfo = loader.c()
                    val resultCode = fontInfo.e
                    if (resultCode == 2) {
                        synchronized(loader.e) {}
                    }
                    // Only result code 0 continues.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Every K.o_2.a(...) is matched by K.o_2.b() in a finally, so the pairs stay
                    // balanced when a step throws.
                    val repo = try {
                        // The metadata step's a and b pair sits inside this one, so the two labels
                        // nest.
                        K.o_2.a("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface = G.g_2.a.m(loader.b, arrayOf(fontInfo), 0)
                        val buffer = m2.d_2.d0(loader.b, fontInfo.a)
                        // A null typeface or buffer stops before the metadata step.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            K.o_2.a("EmojiCompat.MetadataRepo.create")
                            // A Kotlin try is an expression, so repo takes the value of this call;
                            // the finally blocks run afterwards without changing that value.
                            B.h_2(typeface, android.support.v4.media.session.m_2.Q(buffer))
                        } finally {
                            K.o_2.b()
                        }
                    } finally {
                        K.o_2.b()
                    }
                    // loader.i is read again under loader.e. If it has become null, the result is
                    // dropped.
                    synchronized(loader.e) {
                        // The safe call reads i and calls E while loader.e is held, the same way
                        // the failure path calls B.
                        loader.i?.E(repo)
                    }
                    // loader.a() runs after both delivery paths.
                    loader.a()
                } catch (t: Throwable) {
                    synchronized(loader.e) {
                        loader.i?.B(t)
                    }
                    loader.a()
                }
            }
            4 -> {
                // When f() reports true, b is called with the tracker's own b field, and
                // behavior.h is never read.
                val tracker = instance as F0.b_2
                // c is cleared before the checks below run.
                tracker.c = false
                val behavior = tracker.e as SideSheetBehavior<*>
                val dragHelper = behavior.i
                // The w call applies only when f() is false and behavior.h is 2.
                if (dragHelper != null && dragHelper.f()) {
                    tracker.b(tracker.b)
                } else if (behavior.h == 2) {
                    behavior.w(tracker.b)
                }
            }
            5 -> {
                // Id 5 does nothing for an activity that is already finishing.
                val activity = instance as Activity
                if (!activity.isFinishing) {
                    val sdk = Build.VERSION.SDK_INT
                    // API 28 and up calls recreate() directly. API 26 and 27 also need the
                    // reflected relaunch method, while older levels need only e or d.
                    if (sdk >= 28) {
                        // From API 28 on, no reflective lookup is attempted at all.
                        activity.recreate()
                    } else {
                        val needsRelaunchCall = sdk == 26 || sdk == 27
                        val relaunchMethod = androidx.core.app.i_2.f
                        if ((!needsRelaunchCall || relaunchMethod != null) &&
                            (androidx.core.app.i_2.e != null || androidx.core.app.i_2.d != null)
                        ) {
                            // A reflective failure, or a null token or thread, falls through to
                            // recreate() below.
                            try {
                                val token = androidx.core.app.i_2.c.get(activity)
                                if (token != null) {
                                    val activityThread = androidx.core.app.i_2.b.get(activity)
                                    if (activityThread != null) {
                                        val application = activity.application
                                        val callbacks = androidx.core.app.h_2(activity)
                                        // The callbacks are registered before the relaunch. The
                                        // second post runs in finally, so it still happens if the
                                        // relaunch throws.
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        val mainHandler = androidx.core.app.i_2.g
                                        // Both posts go through the same handler g, so they run
                                        // later in posting order: first the one with callbacks and
                                        // token, then the one with application and callbacks.
                                        mainHandler.post(l1.y_2(callbacks, 7, token))
                                        try {
                                            if (needsRelaunchCall) {
                                                // The arguments are positional, so their count and
                                                // order must match the reflected method.
                                                relaunchMethod.invoke(activityThread, token, null, null, 0, false, null, null, false, false)
                                            } else {
                                                // Below API 26 the plain recreate() runs here,
                                                // between the two posts, instead of the reflected
                                                // call.
                                                activity.recreate()
                                            }
                                        } finally {
                                            mainHandler.post(l1.y_2(application, 8, callbacks))
                                        }
                                        // Returning here keeps the fallback recreate() below from
                                        // also running.
                                        return
                                    }
                                }
                            } catch (t: Throwable) {
                                // Échec de la relance par réflexion : repli sur recreate().
                            }
                        }
                        activity.recreate()
                    }
                }
            }
            6 -> {
                // Both checks run on every call, so with b and c both 0 one call sends ON_PAUSE
                // and then ON_STOP, setting d and then e.
                val owner = instance as androidx.lifecycle.N_2
                val registry = owner.g
                // ON_PAUSE is sent only when c is 0, and d records that it was sent.
                if (owner.c == 0) {
                    owner.d = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP needs b at 0 and a prior pause. e records that the stop was sent.
                if (owner.b == 0 && owner.d) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.e = true
                }
            }
            // Ids 7 to 9 each hand the instance to a static method of its own class.
            7 -> DefaultAnalyticsCollector.R(instance as DefaultAnalyticsCollector)
            8 -> AdsMediaSource.d(instance as AdsMediaSource)
            9 -> InvalidationTracker.a(instance as InvalidationTracker)
            10 -> {
                // The input method service comes from the view's own context, and the keyboard is
                // requested for this view.
                val view = instance as View
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                E.d_2.b(view.context, InputMethodManager::class.java).showSoftInput(view, 1)
            }
            // c_2 is the same class that case 14 of the click handler clears text through; here t
            // is called with true.
            11 -> (instance as com.google.android.material.textfield.c_2).t(true)
            12 -> {
                val delegate = instance as com.google.android.material.textfield.h_2
                val popupShowing = delegate.h.isPopupShowing
                // m takes the same popup state that is passed to t.
                delegate.t(popupShowing)
                // m is set only after t returns, so t still sees the previous m.
                delegate.m = popupShowing
            }
            // The layout request goes to the TextInputLayout's e, not to the layout itself.
            13 -> (instance as TextInputLayout).e.requestLayout()
            // Id 14 asks the activity to rebuild its options menu.
            14 -> (instance as ComponentActivity).invalidateOptionsMenu()
            15 -> {
                val pending = instance as d.i_2
                // With no task in c, the call does nothing.
                val task = pending.c
                if (task != null) {
                    // c is cleared only after run() returns, so a task that throws stays pending.
                    task.run()
                    pending.c = null
                }
            }
            // Id 16 passes the instance to the static b of its own class.
            16 -> d.j.b(instance as d.j)
        }
    }
}
