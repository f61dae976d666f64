/*
 * Counts down a promotion on the Premium screen, ticking once per second and writing the remaining
 * time to promoTimerText. When the timer finishes, it shows the ended text and calls
 * onPromoFinished.
 */
package app.callbacks

import com.jalritra.plus.PremiumActivity

/**
 * CountDownTimer para a promoção da tela Premium.
 */
class PromoCountdownTimer(milisUntilFinished: Long, private val activity: PremiumActivity) : android.os.CountDownTimer(milisUntilFinished, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // For example, 90061000 ms gives 90061 s, which splits into 1 day, 1 hour, 1 minute and 1
        // second and is shown as 1d 01:01:01.
        var remainingSeconds = millisUntilFinished / 1000
        val days = remainingSeconds / 86400
        var rem = remainingSeconds % 86400
        val hours = rem / 3600
        rem %= 3600
        val minutes = rem / 60
        val seconds = rem % 60

        activity.binding.promoTimerText.text = String.format(
            java.util.Locale.getDefault(),
            "Promoção termina em: %dd %02d:%02d:%02d",
            days, hours, minutes, seconds
        )
    }
    override fun onFinish() {
        activity.binding.promoTimerText.text = "Promoção encerrada"
        activity.onPromoFinished()
    }
}
