package device

import android.content.Context
import java.net.NetworkInterface
import java.security.MessageDigest

/** Device facts sent with referral and login records. */
object DeviceInfo {
    /**
     * SHA-256 (hex) of the wlan0 hardware address, or "" when the address can't be read
     * (recent Android versions hide it).
     */
    @JvmStatic
    fun macHash(context: Context): String {
        return try {
            val mac = NetworkInterface.getNetworkInterfaces()?.toList()
                ?.firstOrNull { it.name.equals("wlan0", ignoreCase = true) }
                ?.hardwareAddress
            if (mac == null || mac.isEmpty()) return ""
            val text = mac.joinToString(":") { "%02X".format(it) }
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
                .joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            ""
        }
    }
}

fun getMacHash(context: Context): String = DeviceInfo.macHash(context)
