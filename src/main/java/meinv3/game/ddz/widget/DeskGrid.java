/*
 * Two-column grid that renders a list of DeskVO tables through MyAdapter, acting as the adapter's
 * ViewCallback. The caller fills vos and then calls setAdapter(Context). The first call builds a
 * MyAdapter over the room_item layout with the ids of its eight child views and vos.size(); later
 * calls only notifyDataSetChanged. dealViews gets a map from those ids to views plus a position,
 * and fills that cell from vos.get(position).
 */
package meinv3.game.ddz.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mivedor.game.ddzdd.R;

import java.util.List;
import java.util.Map;

import meinv3.game.ddz.Info;
import meinv3.game.ddz.Room;
import meinv3.game.ddz.adapter.MyAdapter;
import meinv3.game.ddz.util.U;
import meinv3.game.ddz.vo.DeskVO;

/** 类说明 : 桌子列表
 *
 */
public class DeskGrid extends GridView implements MyAdapter.ViewCallback {
	private Context context;
	public List<DeskVO> vos;
	public MyAdapter adapter;
	
	public DeskGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
        //设置GridView
        this.setNumColumns(2);//设置列数
        this.setCacheColorHint(Color.parseColor("#00000000"));
        this.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);//设置拉伸模式
        this.setGravity(Gravity.CENTER);//设置格子对齐方式
        this.setHorizontalSpacing(U.dip2px(context, 10));//格子之间横向空间
        this.setVerticalSpacing(U.dip2px(context, 10));
        this.setColumnWidth(U.dip2px(context, 220));
	}

	//方法说明 放入数据
	public void setAdapter(Context context){
		// vos must be non-null before the first call, since its size is read here; the context
		// stored here is the one dealViews checks for a Room.
		this.context=context;
		if(adapter==null){
			adapter=new MyAdapter(context, R.layout.room_item,
					new int[]{R.id.desk_num,R.id.seat1,R.id.seat2,R.id.seat3,R.id.desk,
					R.id.ready1,R.id.ready2,R.id.ready3},
					this,vos.size());//放入适配器
			super.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged(); 
		}
	}
	
	//方法说明 设置座位背景
	private void setSeatStatus(Integer s,Button seat){
		// A seat value of 0 or more indexes Info.images; a negative one, such as the -1 that
		// DeskVO(id) assigns, shows the empty seat. s is unboxed, so it must not be null.
		if(s>=0){
            seat.setBackgroundResource(Info.images[s]);
          }else{
        	  seat.setBackgroundResource(R.drawable.seat_empty);
          }
	}
	//方法说明 处理视图 holder存放视图，position为位置
	@Override
	public void dealViews(Map<Integer, View> holder, int position) {
		TextView num=(TextView)holder.get(R.id.desk_num);
		Button seat1=(Button)holder.get(R.id.seat1);
		Button seat2=(Button)holder.get(R.id.seat2);
		Button seat3=(Button)holder.get(R.id.seat3);
		RelativeLayout desk=(RelativeLayout)holder.get(R.id.desk);
		ImageView ready1=(ImageView)holder.get(R.id.ready1);
		ImageView ready2=(ImageView)holder.get(R.id.ready2);
		ImageView ready3=(ImageView)holder.get(R.id.ready3);
		// Seat clicks reach the Room only when the context given to setAdapter is one; otherwise
		// the buttons get no listener here.
		if(context instanceof Room){
			Room room=(Room)context;
			seat1.setOnClickListener(room);//点击左座位
			seat2.setOnClickListener(room);//点击右座位
			seat3.setOnClickListener(room);//点击我方座位
		}
		// With vos null or empty the cell keeps its inflated look; otherwise position must lie
		// within vos.
		if(vos!=null&&!vos.isEmpty()){
			DeskVO vo=this.vos.get(position);
			num.setText(vo.id.toString());
			//左侧准备状态
			ready1.setVisibility(vo.leftReady?View.VISIBLE:View.GONE);
			//右侧准备状态
			ready2.setVisibility(vo.rightReady?View.VISIBLE:View.GONE);
			//我方准备状态
			ready3.setVisibility(vo.bottomReady?View.VISIBLE:View.GONE);
			//判断是否已经开始游戏，然后应用不同的背景
			desk.setBackgroundResource(vo.begining?R.drawable.desk2:R.drawable.desk);
			//左侧座位状态
	        this.setSeatStatus(vo.left, seat1);
	        //右侧座位状态
		    this.setSeatStatus(vo.right, seat2);
		    //我方座位状态
		    this.setSeatStatus(vo.bottom, seat3);
		}
	}
	
	
}
