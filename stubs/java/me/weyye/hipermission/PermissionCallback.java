// Stands in for HiPermission's me.weyye.hipermission.PermissionCallback (no registry serves that
// library): the outcome of HiPermission.checkMutiPermission.
package me.weyye.hipermission;

public interface PermissionCallback {

    /** The user closed the request, or refused at least one permission. */
    void onClose();

    /** Every permission is granted. */
    void onFinish();

    /** The user refused permission (position: its index in the list handed to HiPermission). */
    void onDeny(String permission, int position);

    /** The user granted permission (position: its index in the list handed to HiPermission). */
    void onGuarantee(String permission, int position);
}
