/*
 * Runs a no-argument callback once biometric authentication succeeds; onAuthenticationError is
 * empty, so an error runs nothing.
 */
package app.callbacks

import androidx.biometric.BiometricPrompt.AuthenticationCallback as BiometricCallback
import app.callbacks.CategoryAccessAction as ChannelAccessTask

class BiometricPromptCallback(
    private val kind: Int,
    private val callback: () -> Unit,
) : BiometricCallback() {
    override fun onAuthenticationSucceeded(result: androidx.biometric.BiometricPrompt.AuthenticationResult) {
        when (kind) {
            // Kind 0 requires the callback to be a CategoryAccessAction, or the cast throws.
            0 -> (callback as ChannelAccessTask).invoke()
            else -> callback.invoke()
        }
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
    }
}
