/*
 * TextView whose constructor fixes text at 16dip in the G.normalType typeface, overriding any size
 * from the layout attributes.
 */
package meinv3.game.ddz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import meinv3.game.ddz.util.G;

/** 类说明 :自定义textView
 *
 */
public class MyTV extends TextView {

	public MyTV(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		this.setTypeface(G.normalType);
	}

}
