// Stands in for HiPermission's me.weyye.hipermission.PermissonItem (so spelled; no registry serves
// that library): one permission to ask for, with the name and icon shown to the user.
package me.weyye.hipermission;

public class PermissonItem {
    final String permission;
    final String name;
    final int iconRes;

    public PermissonItem(String permission, String name, int iconRes) {
        this.permission = permission;
        this.name = name;
        this.iconRes = iconRes;
    }
}
