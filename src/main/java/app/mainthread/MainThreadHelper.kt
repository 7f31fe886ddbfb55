/*
 * Builds a coroutine dispatcher bound to the main looper, preferring a handler whose messages are
 * asynchronous so they are not held behind the main queue's synchronization barriers. The
 * dispatcher is created once, when the object is first accessed. Handler construction picks one of
 * three routes by API level, and any failure leaves the dispatcher null.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadHelper {
    /**
     * Any throwable from handler creation or conversion is caught here, so mainDispatcher is null
     * rather than failing; callers must handle the null case.
     */
    val mainDispatcher: HandlerDispatcher? = try {
        val handler = createMainHandler(Looper.getMainLooper(), true)
        handler.asCoroutineDispatcher()
    } catch (t: Throwable) {
        null
    }

    @Volatile private var choreographer: Choreographer? = null

    // Creates an asynchronous handler where the platform allows it, otherwise a plain one
    fun createMainHandler(looper: Looper, async: Boolean): Handler {
        return if (async && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and above, the static createAsync factory is found by reflection and
                // invoked with a null receiver; a lookup or invocation failure is not caught in
                // this method.
                val method = Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                )
                method(null, looper) as Handler
            } else {
                try {
                    // From Jelly Bean up to API 27, the three-argument constructor with the async
                    // flag is tried; if it is absent, a plain handler is returned instead.
                    val constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    constructor.newInstance(looper, null, true)
                } catch (ignored: NoSuchMethodException) {
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
    }
}
