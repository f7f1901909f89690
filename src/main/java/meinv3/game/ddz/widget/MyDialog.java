/*
 * Static helpers that build, refresh and query a themed Dialog, inflating through G.context.
 * create forwards to change with no holder. change inflates a new dialog layout each time and sets
 * the title and content. It keeps zero, one or two buttons, recorded in btns under the first and
 * second arguments. It creates and shows the Dialog only on the first pass, then swaps in the new
 * layout as its content view. Because a MyDialog holds the Dialog, passing it back to change
 * redraws the same window in place. dismiss, exist, getDialog and getBtn accept a null holder.
 */
package meinv3.game.ddz.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mivedor.game.ddzdd.R;

import java.util.HashMap;
import java.util.Map;

import meinv3.game.ddz.util.G;

/** 类说明 : 自定义的dialog
 *
 */
public class MyDialog {
	public static MyDialog create(Object title,Object cont,
			Object first, Object second){
		return change(null,title,cont,first,second);
	}
	public static MyDialog create(Object title,Object cont,
			Object first){
		return create(title,cont,first,null);
	}
	public static MyDialog create(Object title,Object cont){
		return create(title,cont,null,null);
	}
	/**
	 * 方法说明 改变dialog
	 * @param myDialog dialog
	 * @param title 标题
	 * @param cont 内容，可含视图
	 * @param first 第一个按钮，也可以是按钮id
	 * @param second 第二个按钮，也可以是按钮id
	 * @return
	 */
	public static MyDialog change(MyDialog myDialog, Object title,Object cont,
			Object first, Object second){
		if(myDialog==null){
			myDialog=new MyDialog();
		}
		LinearLayout layout = (LinearLayout) LayoutInflater.
        from(G.context).inflate(R.layout.dialog, null);
		String titleStr=getStr(title);
		String yesStr=getStr(first);
		String noStr=getStr(second);
		
		//设置标题
		TextView tv=(TextView)layout.findViewById(mivedor.game.ddzdd.R.id.title);
		tv.setText(titleStr);
		LinearLayout ll=(LinearLayout)layout.findViewById(mivedor.game.ddzdd.R.id.cont_layout);
		//设置文本
		tv=(TextView)ll.findViewById(mivedor.game.ddzdd.R.id.cont);
		if(cont instanceof View){
			//当传过来的内容是视图的时候使用
			ll.removeView(tv);
			ll.addView((View)cont);
		}else{
			tv.setText(getStr(cont));			
		}
		// With both button arguments absent, as in create(title, cont), the whole button bar is
		// removed and the map is dropped.
		if(first==null&&noStr==null){
			myDialog.btns=null;
			layout.removeViewInLayout(layout.findViewById(mivedor.game.ddzdd.R.id.btns_layout));

		}else{
			//设置btn
			if(myDialog.btns==null){
				myDialog.btns=new HashMap<Object,Button>();
			}else{
				myDialog.btns.clear();
			}
			
			// The yes button is keyed by the raw first argument. Passed as an Integer resource id,
			// getBtn(myDialog, id) finds it because id autoboxes to an equal Integer; passed as a
			// String, only getBtn(myDialog) reaches it.
			Button btn=(Button)layout.findViewById(mivedor.game.ddzdd.R.id.yes);
			if(G.context instanceof View.OnClickListener){
				//当在使用自定义dialog的文件实现了OnClickListener
				btn.setOnClickListener((View.OnClickListener)G.context);
			}
			btn.setText(yesStr);
			myDialog.btns.put(first, btn);
			// Without a second label only the yes button stays, and no_layout is taken out of the
			// bar.
			if(noStr==null){
				LinearLayout btns=(LinearLayout)layout.findViewById(mivedor.game.ddzdd.R.id.btns_layout);
				btns.removeViewInLayout(btns.findViewById(mivedor.game.ddzdd.R.id.no_layout));
			}else{
				btn=(Button)layout.findViewById(mivedor.game.ddzdd.R.id.no);
				if(G.context instanceof View.OnClickListener){
					btn.setOnClickListener((View.OnClickListener)G.context);
				}
				btn.setText(noStr);
				myDialog.btns.put(second, btn);
			}
		}
		// The Dialog is built and shown once; later calls reuse it and only replace its content
		// view, without calling show again.
		if(myDialog.dialog==null){
			myDialog.dialog=new Dialog(G.context,mivedor.game.ddzdd.R.style.Theme_Dialog);//去除黑边框
			myDialog.dialog.show();
		}
		if(G.context instanceof DialogInterface.OnDismissListener){
			myDialog.dialog.setOnDismissListener((DialogInterface.OnDismissListener)G.context);
		}
		myDialog.dialog.getWindow().setContentView(layout);
		return myDialog;
	}
	
	public static MyDialog change(MyDialog myDialog, Object title,Object cont,
			Object first){
		return change(myDialog,title,cont,first,null);
	}
	
	/**
	 * 方法说明 隐藏dialog
	 * @param myDialog
	 */
	public static void dismiss(MyDialog myDialog){
		if(myDialog!=null&&myDialog.dialog!=null&&myDialog.dialog.isShowing()){
			myDialog.dialog.dismiss();
		}
	}
	/**
	 * 方法说明 获取按钮
	 * @param myDialog
	 * @param id 按钮ID
	 * @return
	 */
	public static Button getBtn(MyDialog myDialog,int id){
		return myDialog==null?null:myDialog.btns.get(id);
	}
	/**
	 * 返回第一个btn
	 * @param myDialog
	 * @return
	 */
	public static Button getBtn(MyDialog myDialog){
		// Returns whichever entry the HashMap iterates first. With one button that is the yes
		// button; with two, the order is not tied to which argument came first.
		Button btn=null;
		if(myDialog!=null){
			for(Map.Entry<Object, Button> entry:
				myDialog.btns.entrySet()){
				btn=entry.getValue();
				break;
			}			
		}
		return btn;
	}
	/**
	 * 方法说明 获取Dialog
	 * @param myDialog
	 * @return
	 */
	public static Dialog getDialog(MyDialog myDialog){
		return myDialog==null?null:myDialog.dialog;
	}
	/**
	 * 方法说明 判断dialog是否存在
	 * @param myDialog
	 * @return
	 */
	public static boolean exist(MyDialog myDialog){
		return myDialog!=null&&myDialog.dialog!=null&&myDialog.dialog.isShowing();
	}
	private static String getStr(Object o){
		// Null stays null, so the matching label is treated as absent. An Integer is read as a
		// string resource id and resolved to its text, and any other object uses toString.
		return o==null?null:(o instanceof String)?
				o.toString():(o instanceof Integer)?
						G.context.getString(Integer.valueOf(o.toString()))
						:o.toString();
	}
	
	public Dialog dialog;
	public Map<Object, Button> btns;
}
