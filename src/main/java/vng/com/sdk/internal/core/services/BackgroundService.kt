/*
 * A foreground service that starts the SDK core with its own context and shows a notification on a
 * channel it creates. It then sends an SDK_INACTIVE analytics event and ends the whole process
 * five seconds later. The companion's running flag is set in onCreate, cleared in onDestroy, and
 * can also be overwritten through setRunning.
 */
package vng.com.sdk.internal.core.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import kotlin.system.exitProcess
import vng.com.sdk.R
import vng.com.sdk.VGSDKAnalytics
import vng.com.sdk.internal.core.enums.Analytics as AnalyticsEvents
import vng.com.sdk.internal.MetaDataReader
import vng.com.sdk.internal.SdkCore
import vng.com.sdk.internal.StringResources
import vng.com.sdk.internal.core.helper.Logger

class BackgroundService : Service() {
  private val TAG = "BackgroundService"

  override fun onBind(intent: Intent?): IBinder? {
    return null
  }

  /**
   * Notification channels exist only from API 26. Below that, NotificationCompat ignores
   * CHANNEL_ID. Re-creating an existing channel with the same values has no effect, so calling
   * this on every start command is harmless.
   */
  private fun createNotificationChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val serviceChannel = NotificationChannel(
        CHANNEL_ID,
        "BackgroundChannel",
        NotificationManager.IMPORTANCE_DEFAULT
      )
      val manager = getSystemService(NotificationManager::class.java)
      manager.createNotificationChannel(serviceChannel)
    }
  }

  override fun onCreate() {
    super.onCreate()
    // Marks the service as alive for isRunning until onDestroy runs.
    running = true
    // Khởi tạo SDK trong background service với context của service
    SdkCore.initialize(this, false)
    Logger.log(Logger.LogLevel.BACKGROUND_SERVICE, "BackgroundService created: $this")
  }

  override fun onDestroy() {
    Logger.log(Logger.LogLevel.BACKGROUND_SERVICE, "BackgroundService destroyed: $this")
    super.onDestroy()
    running = false
  }

  override fun onStartCommand(
    intent: Intent,
    flags: Int,
    startId: Int,
  ): Int {
    createNotificationChannel()
    // Reads the app's manifest meta-data under the Firebase default icon key. A missing entry
    // gives null and falls back to the SDK's bundled drawable. A non-Int value would make the cast
    // throw.
    val drawableRes = MetaDataReader.getMetaData(this, "com.google.firebase.messaging.default_notification_icon") as Int?
    val icon = drawableRes ?: R.drawable.common_google_signin_btn_icon_dark

    // Tạo notification cho Foreground Service
    val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
      .setSmallIcon(icon)
      .setContentTitle(StringResources.getString(R.string.vng_notification_title))
      .setContentText("")
      .build()

    // Khởi chạy foreground service
    startForeground(NOTIFICATION_ID, notification)
    Logger.log(
      Logger.LogLevel.BACKGROUND_SERVICE,
      "BackgroundService started on thread: ${Thread.currentThread().name}"
    )
    // Sent on every start command, before the delayed exit is scheduled.
    VGSDKAnalytics.customEvent(AnalyticsEvents.EventName.SDK_INACTIVE)

    // Terminate the process after a short delay
    Handler().postDelayed({
      // Inside this lambda, this is still the BackgroundService, because a Kotlin lambda has no
      // receiver of its own. The Handler has no explicit Looper, so it posts to the thread that
      // ran onStartCommand, and the exit runs there 5000 ms later.
      forceExit(this)
    }, 5000)

    // If the system kills the process, it does not recreate the service. The service only starts
    // again on a new explicit start.
    return START_NOT_STICKY
  }

  /**
   * Swiping the app's task away removes the notification and stops the service, and onDestroy then
   * clears running.
   */
  override fun onTaskRemoved(rootIntent: Intent?) {
    Logger.log(Logger.LogLevel.BACKGROUND_SERVICE, "BackgroundService task removed: $this")
    stopForeground(true)
    stopSelf()
    super.onTaskRemoved(rootIntent)
  }

  companion object {
    private const val NOTIFICATION_ID = 1
    private const val CHANNEL_ID = "BackgroundEventChannel"
    /**
     * Held only in memory, so a new process after exitProcess starts with false.
     */
    private var running = false

    /**
     * stopForeground(true) removes the notification, but stopSelf only asks the system to stop the
     * service. exitProcess(0) then ends the process at once on this thread, so onDestroy is not
     * expected to run first.
     */
    private fun forceExit(service: BackgroundService) {
      Logger.log(
        Logger.LogLevel.BACKGROUND_SERVICE,
        "Stopping foreground service on thread: ${Thread.currentThread().name}"
      )
      // remove notification and kill task
      service.stopForeground(true)
      service.stopSelf()

      // ensure process exits
      Log.d(service.TAG, "BackgroundService exitProcess")
      exitProcess(0)
    }

    fun isRunning(): Boolean {
      return running
    }

    /**
     * Overwrites the flag regardless of the service's real lifecycle.
     */
    fun setRunning(running: Boolean) {
      BackgroundService.running = running
    }
  }
}
