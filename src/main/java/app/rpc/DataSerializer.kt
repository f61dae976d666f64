package app.rpc

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

/** Outlined helpers kept under their given name. */
object DataSerializer {

    /** QR code of content as a width x height bit matrix (true = dark module), margin of 1. */
    @JvmStatic
    fun encodeQr(width: Int, height: Int, content: String): BitMatrix =
        QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, mapOf(EncodeHintType.MARGIN to 1))
}
