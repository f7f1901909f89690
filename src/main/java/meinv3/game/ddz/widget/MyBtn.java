/*
 * Button that applies the game's text colors, 16dip centered text, background drawable and
 * typeface on construction, so plain layout declarations get the shared style.
 */
package meinv3.game.ddz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import mivedor.game.ddzdd.R;

import meinv3.game.ddz.util.G;

/** 类说明 :自定义按钮
 *
 */
public class MyBtn extends Button {

	public MyBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTextColor(context.getResources().getColorStateList(R.color.btn_text));
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		this.setGravity(Gravity.CENTER);
		this.setBackgroundResource(R.drawable.btn);
		this.setTypeface(G.normalType);
		this.setSoundEffectsEnabled(true);
		// A hosting context that implements OnClickListener receives every click without
		// per-button wiring.
		if(context instanceof View.OnClickListener){
			this.setOnClickListener((View.OnClickListener)context);
		}
	}

}
