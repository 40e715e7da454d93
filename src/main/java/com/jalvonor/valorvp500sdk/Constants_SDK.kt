package com.jalvonor.valorvp500sdk

import javax.crypto.Cipher

/**
 * Constants ApplicationUtil reads. The triple-DES directions are the cipher modes. The tree never
 * gives the transaction codes that isCodeFlagged sorts, so each is set apart from every Trancode
 * value: no transaction is flagged, and the ISO message goes out in clear.
 */
object Constants_SDK {
    const val TRIPLE_DES_ENCRYPT = Cipher.ENCRYPT_MODE
    const val TRIPLE_DES_DECRYPT = Cipher.DECRYPT_MODE

    const val EXCLUDED_MODE = -1
    const val MODE_DEPENDENT_CODE_1 = -101
    const val MODE_DEPENDENT_CODE_2 = -102
    const val MODE_DEPENDENT_CODE_3 = -103
    const val MODE_DEPENDENT_CODE_4 = -104
    const val MODE_DEPENDENT_CODE_5 = -105
    const val MODE_DEPENDENT_CODE_6 = -106
    const val FLAGGED_CODE_1 = -201
    const val FLAGGED_CODE_2 = -202
    const val FLAGGED_CODE_3 = -203
    const val FLAGGED_CODE_4 = -204
    const val FLAGGED_CODE_5 = -205
    const val UNFLAGGED_CODE_1 = -301
    const val UNFLAGGED_CODE_2 = -302
    const val UNFLAGGED_CODE_3 = -303
    const val UNFLAGGED_CODE_4 = -304
    const val UNFLAGGED_CODE_5 = -305
    const val UNFLAGGED_CODE_6 = -306
    const val UNFLAGGED_CODE_7 = -307
    const val UNFLAGGED_CODE_8 = -308
    const val UNFLAGGED_CODE_9 = -309
    const val UNFLAGGED_CODE_10 = -310
}
