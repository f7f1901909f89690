// Stand-in for an outside library called first in every screen's onCreate: it does nothing.
package com.ddz.Di.gl;

import android.app.Activity;

public class pzw {
	public static void s(Activity activity) {
	}
}
