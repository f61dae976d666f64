package com.jalritra.plus

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.jalritra.app.R

/**
 * How the referral programme works, opened from the referral screen's help button. The rules
 * follow what ReferralActivity shows: the invitee earns the bonus after watching 20 minutes on
 * 3 days before the deadline; the premium days are granted by the server.
 */
class ReferralHelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referral_help)
        supportActionBar?.title = "Como funciona a indicação"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<TextView>(R.id.textHelp).text = HELP_TEXT
        findViewById<TextView>(R.id.buttonClose).setOnClickListener { finish() }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        private const val HELP_TEXT =
            "1. Compartilhe o seu código de indicação com um amigo.\n\n" +
                "2. O amigo informa o código na tela de indicação do app dele.\n\n" +
                "3. Para liberar o bônus, o amigo precisa assistir pelo menos 20 minutos por dia, " +
                "em 3 dias diferentes, dentro do prazo mostrado no app.\n\n" +
                "4. Quando a meta é atingida, o bônus de dias Premium é concedido automaticamente.\n\n" +
                "Condições:\n" +
                "• Cada conta só pode usar um código de indicação.\n" +
                "• O resgate está sujeito à análise antifraude.\n" +
                "• O benefício pode levar alguns instantes para aparecer."
    }
}
