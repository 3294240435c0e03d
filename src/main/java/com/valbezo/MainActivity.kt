/*
 * Mirrors the text field into a preview that shows only while the field holds text, and wires
 * buttons that copy the field to the clipboard or paste clipboard text over the selection. After
 * the views are set up it starts the TibianixConexion service. terminarProceso in the companion
 * stops that service and then kills the current process.
 */
package com.valbezo

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.github.valbezo.R

// Pantalla de inicio; arranca el servicio de conexión.
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The !! asserts that the layout defines each id, so a missing view fails here instead of
        // inside a listener.
        val campo = findViewById<EditText>(R.id.editText)!!
        val previa = findViewById<TextView>(R.id.inputPreviewText)!!
        val contenedor = findViewById<View>(R.id.keyboardPreviewContainer)!!
        val portapapeles = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        // La vista previa repite el texto y se oculta con el campo vacío.
        campo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                previa.text = s
                // isNullOrEmpty also covers a null Editable, so the preview shows only when there
                // is at least one character.
                contenedor.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
        findViewById<View>(R.id.copyButton)!!.setOnClickListener {
            // An empty field leaves the clipboard untouched and keeps whatever was copied before.
            if (campo.text.isNotEmpty()) portapapeles.setPrimaryClip(ClipData.newPlainText("texto", campo.text.toString()))
        }
        // Pega sobre la selección o en el cursor.
        findViewById<View>(R.id.pasteButton)!!.setOnClickListener {
            val texto = portapapeles.primaryClip?.getItemAt(0)?.coerceToText(this)
            // Selection ends can come in either order, so min and max sort them; with no selection
            // both equal the cursor and replace inserts. For example, "abcd" with selection 3 to 1
            // and clip "XY" replaces indices 1 to 3, giving "aXYd".
            if (!texto.isNullOrEmpty()) campo.text.replace(
                minOf(campo.selectionStart, campo.selectionEnd), maxOf(campo.selectionStart, campo.selectionEnd), texto)
        }

        val servicio = Intent(this, TibianixConexion::class.java)
        // startForegroundService exists only from API 26 (O); older versions fall back to
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(servicio) else startService(servicio)
    }

    companion object {
        // Detiene el servicio y termina el proceso propio.
        fun terminarProceso(context: Context) {
            context.stopService(Intent(context, TibianixConexion::class.java))
            Process.killProcess(Process.myPid())
        }
    }
}
