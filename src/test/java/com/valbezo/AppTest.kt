/*
 * Robolectric tests drive MainActivity as the package's launcher intent opens it, along with the
 * TibianixConexion service it starts. Lazy properties build the activity on first use in each
 * test. They then build the service from the intent the activity queued, so servicio depends on
 * actividad having run. The tests check the preview, copy and paste, and the service's foreground
 * notification, wake lock, notification tap, task removal and destruction.
 */
package com.valbezo

import android.content.*
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
import android.os.Process
import android.view.View
import android.widget.*
import com.github.valbezo.R
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock
import org.robolectric.shadows.ShadowProcess.wasKilled

@RunWith(RobolectricTestRunner::class)
class AppTest {

    // La app desde el lanzador y el servicio que arranca.
    private val app = RuntimeEnvironment.getApplication()
    private val actividad by lazy {
        val lanzar = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Loading the launcher component's class by name checks which activity the manifest really
        // launches; setup() takes it through create, start and resume.
        Robolectric.buildActivity(Class.forName(lanzar.component!!.className) as Class<MainActivity>, lanzar).setup().get()
    }
    /**
     * create() only runs onCreate, so each test calls startCommand itself to reach the foreground
     * and wake-lock behaviour.
     */
    private val servicio by lazy { Robolectric.buildService(TibianixConexion::class.java, shadowOf(actividad).nextStartedService).create() }
    private val sombra by lazy { shadowOf(servicio.get()) }
    private val portapapeles by lazy { app.getSystemService(ClipboardManager::class.java)!! }
    private val campo by lazy { vista<EditText>(R.id.editText) }
    private fun <T : View> vista(id: Int) = actividad.findViewById<T>(id)!!
    private fun pulsar(id: Int) = vista<View>(id).performClick()

    @Test
    fun abreLaApp() {
        assertTrue(campo.isShown)
        assertEquals(TibianixConexion::class.java.name, shadowOf(actividad).nextStartedService.component?.className)
    }

    @Test
    fun vistaPrevia() {
        val contenedor = vista<View>(R.id.keyboardPreviewContainer)
        // The watcher has not fired yet, so this GONE comes from the layout's starting state.
        assertEquals(View.GONE, contenedor.visibility)
        campo.setText("hola")
        assertEquals("hola", vista<TextView>(R.id.inputPreviewText).text.toString())
        assertEquals(View.VISIBLE, contenedor.visibility)
        campo.setText("")
        assertEquals(View.GONE, contenedor.visibility)
    }

    @Test
    fun copiar() {
        portapapeles.setPrimaryClip(ClipData.newPlainText("", "previo"))
        pulsar(R.id.copyButton)
        // Copying with an empty field must keep the earlier clip.
        assertEquals("previo", portapapeles.primaryClip!!.getItemAt(0).text)
        campo.setText("hola")
        pulsar(R.id.copyButton)
        // Clearing the field after copying must not change the clipboard.
        campo.setText("")
        assertEquals("hola", portapapeles.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun pegar() {
        campo.setText("abcd")
        // Anchor 3 and focus 1 make a backward selection; the first click finds no clip in a fresh
        // test, so the text stays "abcd".
        campo.setSelection(3, 1)
        pulsar(R.id.pasteButton)
        assertEquals("abcd", campo.text.toString())
        portapapeles.setPrimaryClip(ClipData.newPlainText("", "XY"))
        pulsar(R.id.pasteButton)
        assertEquals("aXYd", campo.text.toString())
    }

    @Test
    fun primerPlano() {
        servicio.startCommand(0, 1)
        assertEquals(7171, sombra.lastForegroundNotificationId)
        assertEquals("tibianix_conexion", sombra.lastForegroundNotification.channelId)
        assertEquals(R.drawable.tnx_notificacion, sombra.lastForegroundNotification.smallIcon.resId)
        assertEquals(FOREGROUND_SERVICE_TYPE_SPECIAL_USE, servicio.get().foregroundServiceType)
        val lock = getLatestWakeLock()
        assertTrue(lock.isHeld)
        servicio.startCommand(0, 2)
        // A second start must reuse the same wake lock instead of taking a new one.
        assertSame(lock, getLatestWakeLock())
    }

    @Test
    fun tocarElAviso() {
        servicio.startCommand(0, 1)
        // Sending the notification's content intent should open MainActivity.
        sombra.lastForegroundNotification.contentIntent.send()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun retirarLaTarea() {
        // Removing the task must both stop the service and kill the process.
        servicio.startCommand(0, 1).get().onTaskRemoved(null)
        assertEquals(TibianixConexion::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertTrue(wasKilled(Process.myPid()))
    }

    @Test
    fun destruir() {
        servicio.startCommand(0, 1).destroy()
        // Destroying the service must release the wake lock taken on start.
        assertFalse(getLatestWakeLock().isHeld)
    }
}
