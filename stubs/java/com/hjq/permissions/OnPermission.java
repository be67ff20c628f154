// Stand-in for XXPermissions' OnPermission (com.hjq.permissions).
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
	/** isAll is true when every requested permission is granted. */
	void hasPermission(List<String> granted, boolean isAll);

	/** quick is true when a denied permission can no longer be asked for (denied for good). */
	void noPermission(List<String> denied, boolean quick);
}
