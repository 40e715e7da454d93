package com.torsabex.quanticpos.views.employee

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The side menu's Employee directory on the back office's seed. */
@RunWith(RobolectricTestRunner::class)
class MPEmployeeFragmentTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /**
     * A manager whose role may see the employee list finds Employee in the side menu, listing the location's staff;
     * a server added there with her PIN and role signs in with that PIN at the PIN screen.
     */
    @Test
    fun employeeAddedInTheDirectorySignsInWithHerPin() {
        till.signIn("privilege:priv-emp-list" to mapOf("docType" to "privilege", "privilegeID" to "priv-emp-list", "privKey" to "showEmployeeList",
                "name" to "showEmployeeList", "value" to 1, "status" to 1),
            "empRoleAssociation:era-1" to mapOf("privilegeList" to listOf("priv-cash-drawer", "priv-add-item", "priv-udp", "priv-refund", "priv-emp-list")))
        till.sideMenu("Employee")
        till.await { till.shown().contains("Sam") }
        assertTrue(till.shown(), till.shown().contains("Sam"))
        // A new server with a PIN of her own.
        till.tap("+")
        val edits = till.fields().associateBy { it.hint.toString() }
        edits.getValue("First name*").setText("Rosa"); edits.getValue("Last name").setText("Diaz"); edits.getValue("PIN").setText("4444")
        edits.getValue("Role").performClick()
        till.tap("Server"); till.tap("Save")
        till.tap("Done")
        assertTrue(till.shown(), till.shown().contains("Rosa Diaz|Server|"))
        // Back on the order screen (as its menu's Home does), the lock returns to the PIN screen, where her PIN signs her in.
        MPCommonFunctions.goToOrderScreen()
        till.idle()
        till.tap("⚿")
        "4444".forEach { till.tap(it.toString()) }
        assertTrue(till.shown(), till.shown().contains("|Rosa Diaz|"))
    }
}
