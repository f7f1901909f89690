package meinv3.game.ddz.vo;

/**
 * Negative seat values mean an empty seat. DeskGrid draws them with the empty-seat image.
 */
public class DeskVO {
	public static final String ID="id";//桌子ID
	public Integer id;//桌子ID
	public Integer num;//玩家人数
	public Integer left;//左座位位置
	public Integer right;//右座位位置
	public Integer bottom;//下座位位置
	public boolean leftReady=false;//左玩家准备 默认未准备
	public boolean rightReady=false;//右玩家准备
	public boolean bottomReady=false;//我方玩家准备
	public boolean begining;//是否开始游戏
	/**
	 * 方法说明 构造桌子对象
	 * @param id 桌子ID
	 * @param num 桌子人数
	 * @param left 左座位
	 * @param right 右座位
	 * @param bottom 下座位
	 * @param begining 是否开始
	 */
	public DeskVO(Integer id, Integer num, Integer left, Integer right,
			Integer bottom, boolean begining) {
		super();
		this.begining = begining;
		this.bottom = bottom;
		this.id = id;
		this.left = left;
		this.right = right;
		this.num = num;
	}
	/**
	 * An empty desk: no players, every seat -1, not started.
	 */
	public DeskVO(Integer id){
		this(id,0,-1,-1,-1,false);
	}
	

}
