/*
 * Handles a role picked from a popup list. It stores the chosen role and the current employee's
 * matching and remaining role associations in MPEmployeeManager and asks the manager for
 * privileges. It then has the fragment load privileges for the selected association.
 */
package com.torsabex.quanticpos.views.pin

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBJobRole

class RolePopupListener(
    private val aryRoles: ArrayList<CBJobRole>,
    private val fragment: MPPinFragment
) : CommonListeners {
    /**
     * position must be a valid index into aryRoles.
     */
    override fun onItemSelect(position: Int, text: String) {

        // Get the selected role
        val role = aryRoles[position]
        MPEmployeeManager.selectedRole = role

        // Update employee-role association
        MPEmployeeManager.apply {
            // Null when no association links the current employee to this role, or when the
            // fragment's list is null.
            empRoleAssociation = fragment.aryEmpRoleAssocation
                ?.filter { it.roleID == role.roleID &&
                        it.empID == MPEmployeeManager.currentEmployee?.empID }
                ?.firstOrNull()

            // Requires the fragment's association list to be non-null; if nothing matches, the
            // result is an empty list.
            aryOtherRoles = ArrayList(
                fragment.aryEmpRoleAssocation?.filter {
                    it.roleID != role.roleID &&
                            it.empID == MPEmployeeManager.currentEmployee?.empID
                }!!
            )

            getPrivilegesForOtherRoles()
            // An empty string is passed when there is no current employee.
            getPrivilegeForEmpID(currentEmployee?.empID ?: "")
        }

        // Update privileges based on new role selection
        fragment.getPrivilegesForSelectedRole(MPEmployeeManager.empRoleAssociation, "roles")
    }
}
