// Stand-in for LitePal's FindMultiCallback (org.litepal.crud.callback).
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback {
	/** Called on the main thread with the rows found. */
	<T> void onFinish(List<T> t);
}
