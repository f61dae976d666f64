package callbacks

import androidx.biometric.BiometricPrompt

/** Biometric prompt result: a successful authentication runs [onSuccess]; errors and failures do nothing. */
class ChannelAccessCallback(@JvmField val kind: Int, @JvmField val onSuccess: () -> Unit) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        onSuccess()
    }
}
