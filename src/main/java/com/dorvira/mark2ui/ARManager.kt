/*
 * Works out once whether the device can run Sceneform and ARCore, and caches the answer in a
 * shared status that other code reads. init subscribes to an Observable that rejects devices below
 * Android N or OpenGL ES 3.0 straight away, and otherwise asks ARCore, polling again while its
 * answer is transient. Each path that settles on a status writes AR_STATE before it emits, so
 * arStateString shows the latest result even though init ignores the emitted values.
 */
package com.dorvira.mark2ui

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import com.google.ar.core.ArCoreApk
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

object ARManager {
    private const val MIN_OPENGL_VERSION_FOR_AR = 3.0
    /**
     * Stays UNKNOWN until a check settles; because the ARCore query can be retried later on a
     * Handler, a read right after init may still see UNKNOWN.
     */
    var AR_STATE: ARStatus = ARStatus.UNKNOWN

    fun init(context: Context) {
        // The subscription discards emissions, so the outcome is visible only through AR_STATE.
        isARInstalled(context).subscribe()
    }

    /**
     * This function meant to check the compatibility of the device with Sceneform-Ar
     * This way the app can be tailored for compatible devices and non compatible ones.
     */
    private fun isARInstalled(context: Context): Observable<ARStatus> {
        //Sceneform requires Android N (API 24) or later.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            println("Sceneform requires Android N or later")

            AR_STATE = ARStatus.UNSUPPORTED

            return Observable.just(ARStatus.UNSUPPORTED)
        }

        //Sceneform requires OpenGL ES 3.0 or later.
        val openGlVersionString = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .deviceConfigurationInfo
                .glEsVersion

        // glEsVersion is a string such as "3.2", which parses to 3.2 and passes, while "2.0"
        // parses to 2.0 and is below the 3.0 minimum.
        return if (openGlVersionString.toDouble() < MIN_OPENGL_VERSION_FOR_AR) {
            println("Sceneform requires OpenGL ES 3.0 later")

            AR_STATE = ARStatus.UNSUPPORTED

            Observable.just(ARStatus.UNSUPPORTED)
        } else {
            // create defers the ARCore query until subscription, which init supplies.
            return Observable.create { emitter ->
                checkAvailability(context, emitter)
            }
        }
    }


    /**
     * Emits exactly one status once ARCore gives a non-transient answer, and never calls
     * onComplete, so the stream stays open.
     */
    fun checkAvailability(context: Context, emitter: ObservableEmitter<ARStatus>) {
        val availability = ArCoreApk.getInstance().checkAvailability(context)
        when {
            availability.isTransient -> {
                // Handler() binds to the calling thread's Looper, so the first call must run on a
                // thread that has one; retries every 200 ms with no limit.
                Handler().postDelayed({
                    checkAvailability(context, emitter)
                }, 200)
            }

            availability.isSupported -> {
                // Supported values other than SUPPORTED_INSTALLED, such as an outdated ARCore
                // install, are reported as SUPPORTED_NOT_INSTALLED.
                AR_STATE = if (availability == ArCoreApk.Availability.SUPPORTED_INSTALLED) {
                    ARStatus.SUPPORTED_INSTALLED
                } else {
                    ARStatus.SUPPORTED_NOT_INSTALLED
                }

                emitter.onNext(AR_STATE)
            }

            else -> {
                AR_STATE = ARStatus.UNSUPPORTED
                emitter.onNext(ARStatus.UNSUPPORTED)
            }
        }
    }

    enum class ARStatus {
        UNKNOWN,
        UNSUPPORTED,
        SUPPORTED_NOT_INSTALLED,
        SUPPORTED_INSTALLED
    }

    /**
     * Reads only the cached state, so it returns "Unknown" until a check has settled.
     */
    fun arStateString(): String {
        return when (AR_STATE) {
            ARStatus.UNKNOWN -> "Unknown"
            ARStatus.UNSUPPORTED -> "Unsupported"
            ARStatus.SUPPORTED_INSTALLED -> "Installed"
            ARStatus.SUPPORTED_NOT_INSTALLED -> "Not installed"
            else -> "Unknown"
        }
    }
}
