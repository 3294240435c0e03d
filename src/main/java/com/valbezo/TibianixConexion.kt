/*
 * Keeps the app process alive while the user is in another app. It posts an ongoing low-importance
 * notification, promotes the service to the foreground and holds a partial wake lock.
 * onStartCommand builds the notification through crearAviso and calls startForeground before
 * taking the wake lock. onDestroy releases the lock, and removing the task stops the service and
 * calls MainActivity.terminarProceso.
 */
package com.valbezo

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import com.github.valbezo.R

// Servicio en primer plano que mantiene el proceso vivo con un aviso fijo
// y un wake lock parcial mientras el usuario usa otra app.
class TibianixConexion : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    private var wakeLock: PowerManager.WakeLock? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            val aviso = crearAviso()
            // On API 34 and later the special-use foreground type is passed explicitly; older
            // versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(AVISO_ID, aviso, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
            } else {
                startForeground(AVISO_ID, aviso)
            }
        } catch (ex: Exception) {
            // Sin primer plano no se mantiene el servicio.
            stopSelf()
            return START_NOT_STICKY
        }
        // The null check stops repeated start commands from creating a second lock. With reference
        // counting off, a single release frees it.
        if (wakeLock == null) {
            try {
                val pm = getSystemService(POWER_SERVICE) as PowerManager
                // The timeout is 6 × 60 × 60 × 1000 = 21,600,000 ms (six hours), after which the
                // system drops the lock even if onDestroy never runs.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tibianix:conexion")
                    .apply { setReferenceCounted(false); acquire(6 * 60 * 60 * 1000L) }
            } catch (ex: Exception) { }
        }
        // The system does not recreate the service on its own after killing the process.
        return START_NOT_STICKY
    }

    // Al retirar la tarea se detiene el servicio y se termina el proceso.
    override fun onTaskRemoved(rootIntent: Intent?) {
        stopSelf()
        super.onTaskRemoved(rootIntent)
        MainActivity.terminarProceso(this)
    }

    override fun onDestroy() {
        // After the six-hour timeout the lock may no longer be held, so isHeld guards the release.
        try { wakeLock?.let { if (it.isHeld) it.release() } } catch (ex: Exception) { }
        wakeLock = null
        super.onDestroy()
    }

    private fun crearAviso(): Notification {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // From Android O a notification needs a channel, so one is created only if it is not
        // already registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CANAL) == null) {
            val canal = NotificationChannel(
                CANAL, "Conexión con el juego", NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Mantiene a tu personaje conectado mientras usas otra app"
                setShowBadge(false)
            }
            manager.createNotificationChannel(canal)
        }

        // If the package has no launch intent, the notification opens MainActivity directly.
        val abrir = (packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent(this, MainActivity::class.java))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            // FLAG_IMMUTABLE exists only from API 23, so older versions add 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        val pendiente = PendingIntent.getActivity(this, 0, abrir, flags)

        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Notification.Builder(this, CANAL) else Notification.Builder(this)
        return builder
            .setSmallIcon(R.drawable.tnx_notificacion)
            .setContentTitle("Tibianix sigue conectado")
            .setContentText("Tu personaje sigue en el juego. Toca para volver.")
            .setContentIntent(pendiente)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CANAL = "tibianix_conexion"
        private const val AVISO_ID = 7171
    }
}
