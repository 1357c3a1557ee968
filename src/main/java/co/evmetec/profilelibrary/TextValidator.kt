package co.evmetec.profilelibrary

import android.text.TextUtils

object TextValidator {

    /**
     * Check digit test: every second digit is doubled (minus 9 when above 9),
     * and the sum of all digits must be divisible by 10.
     */
    fun validateIsraeliId(israeliId: String): Boolean {
        // Shorter IDs are zero-padded to nine digits. Odd indexes get weight 2, so digit 7 counts
        // as 14 - 9 = 5.
        if (israeliId.isEmpty() || israeliId.length > 9 || !TextUtils.isDigitsOnly(israeliId)) return false
        return israeliId.padStart(9, '0').toList()
            .mapIndexed { i, c ->
                val num = Integer.parseInt(c.toString()) * ((i % 2) + 1)
                return@mapIndexed if (num > 9) num - 9 else num
            }
            .reduce { a, b -> a + b }
            .rem(10) == 0
    }

    fun validatePassport(data: String): Boolean {
        // Only ASCII letters and digits are accepted, 4 to 32 characters, with no spaces or
        // dashes.
        return Regex("^[a-zA-Z0-9]{4,32}$").matches(data)
    }
}
