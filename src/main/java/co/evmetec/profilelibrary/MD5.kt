package co.evmetec.profilelibrary

import java.io.File
import java.io.IOException
import java.security.MessageDigest

object MD5 {
    /**
     * The file's MD5 as 32 lower-case hex digits; FileUpload names the uploaded object with it.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun calculateMD5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read > 0) {
                digest.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
