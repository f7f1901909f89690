/*
 * Mutable value object for one command: cmd holds the command word, for which the string constants
 * below give the values, alongside content, requestCode and an optional playerId. Each constructor
 * sets a subset of the fields and leaves the rest null, and toString prints all four.
 */
package meinv3.game.ddz.vo;

public class CmdVO {
	public static final String ESCAPE="escape";//逃跑
	public static final String LOGIN = "login";//登录
	public static final String REGISTER = "register";//注册
	public static final String FORCE_EXIT = "forceExit";//掉线
	public static final String EXIT = "exit";//退出
	public static final String HEARTBEAT = "heartbeat";//心跳信号
	public static final String LOGOUT = "logout";//登出
	public static final String JOIN = "join";//加入游戏
	public static final String LEAVE_DESK = "leaveDesk";//离开桌子
	public static final String UPDATE = "update";//更新
	public static final String RANK = "rank";//排行
	public static final String CALL = "call";//抢地主
	public static final String READY = "ready";//准备状态
	public static final String UNREADY = "unready";//未准备状态
	public static final String START = "start";//开始游戏
	public static final String STOP = "stop";//游戏中断
	public static final String REPLY = "reply";//回复
	public static final String END = "end";//游戏结束
	public static final String CARD = "card";//出牌
	public static final String MODIFY = "modify";//修改
	public static final String MODIFY_SUCCESS = "modifySuccess";//修改成功
	public static final String MODIFY_FAILE = "modifyFaile";//修改失败
	public static final String INFO = "info";//消息
	public static final String OUTLINE = "outline";//掉线
	public static final String LIST = "list";//大厅列表
	
	/**
	 * Stays null unless the four-argument constructor or a direct assignment sets it, and toString
	 * then prints it as null.
	 */
	public Integer playerId;//玩家ID
	public String cmd;//命令字符
	public String content;//内容
	public String requestCode;//请求标识
	
	
	
	public CmdVO(String cmd, String content, String requestCode) {
		super();
		this.cmd = cmd;
		this.content = content;
		this.requestCode = requestCode;
	}

	public CmdVO() {
		super();
		
	}

	public CmdVO(Integer playerId, String cmd, String content,
			String requestCode) {
		super();
		this.playerId = playerId;
		this.cmd = cmd;
		this.content = content;
		this.requestCode = requestCode;
	}

	/**
	 * Sets only cmd, for commands that need no content or request code, e.g. new
	 * CmdVO(CmdVO.HEARTBEAT).
	 */
	public CmdVO(String cmd) {
		super();
		this.cmd = cmd;
	}

	@Override
	public String toString() {
		return "CmdVO [playerId=" + playerId + ", cmd=" + cmd + ", content="
				+ content + ", requestCode=" + requestCode + "]";
	}
	

}
