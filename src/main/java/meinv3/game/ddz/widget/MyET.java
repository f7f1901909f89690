/*
 * EditText whose constructor sets the shared field style: background, 16dip text in the game
 * typeface, text, hint and highlight colors, a 35dip height and single-line horizontal scrolling.
 */
package meinv3.game.ddz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import mivedor.game.ddzdd.R;

import meinv3.game.ddz.util.G;
import meinv3.game.ddz.util.U;

public class MyET extends EditText {

	public MyET(Context context, AttributeSet set) {
		super(context, set);
		this.setBackgroundResource(R.drawable.edit_text);
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		this.setTypeface(G.normalType);
		this.setTextColor(context.getResources().getColor(R.color.et));
		this.setSaveEnabled(true);
		this.setSelectAllOnFocus(true);
		this.setHorizontallyScrolling(true);//不换行
		this.setHintTextColor(context.getResources().getColor(R.color.hint_color));
		this.setHighlightColor(context.getResources().getColor(R.color.et_hl));
		this.setHeight(U.dip2px(context, 35));
		// Setting all four paddings here zeroes top, right and bottom, so only the 45dip left
		// inset remains.
		this.setPadding(U.dip2px(context, 45), 0, 0, 0);//左侧预留位置
	}

}
