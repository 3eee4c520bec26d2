/**
*游戏字符串集合
*/
public class GameStrings {
	/**
	 * The title and menu labels are public, static and not final, so any code may reassign them at
	 * run time, and every later reader then sees the new text.
	 */
	public static String title = "魂斗罗-终结版";
	public static String newGame = "新游戏";
	public static String continueGame = "继续";
	public static String highScores = "高分榜";
	public static String help = "帮助";
	public static String about = "关于";
	public static String exit = "退出";
	public static String gameMenu = "游戏菜单";
	public static String returnToGame = "返回游戏";
	public static String restart = "重新开始";
	public static String returnToMainMenu = "返回主菜单";
	
	//帮助文本:背景故事、游戏规则、操作说明与客服信息
	public static String helpText ="这是一场生存之战,"+
									"外星文明突然进攻地球,"+
									"为了拯救濒临灭绝的人类,"+
									"地球战士们拿起武器对抗疯狂的外来入侵者!"+
									"杰克斯特恩就是其中一员,他进入了"+
									"外星球母舰中.\n\n"+
									"游戏规则:\n"+
									"目标:帮助杰克摧毁所有外星球母舰中"+
									"外星人制造装置.每关摧毁所有外星人"+
									"装置后到达传送门处即可过关.\n"+
									"危险物:外星人,焚化装置,蓝火球\n"+
									"可收集物:炸弹和飞行包.捡起炸弹并"+
									"把它安装在外星人制造装置的前端"+
									",这样可以摧毁外星人制造装置.当"+
									"炸弹的沙漏完成时,炸弹将会爆炸."+
									"飞行包中将有有限的燃料可以使用.后"+
									"面关卡有更多数量的飞行包.请注意安"+
									"排飞行包的使用.\n\n"+
									"操作:\n"+
									"左方向或4-左移\n"+
									"右方向或6-右移\n"+
									"上方向或2-上楼梯\n"+
									"下方向或8-下楼梯或放置炸弹\n"+
									"中间键或5-开火\n"+
									"1-激活飞行包\n"+
									"左软键-确定或弹出菜单\n"+
									"右软键-返回\n\n"+
									"客服电话:\n"+
									"0000 00000000\n"+
									"客服Email:\n"+
									"help@publisher.example";

	//通用
	public static String back="返回";
	/**
	 * These short words carry no trailing newline, unlike the final credit strings at the end.
	 */
	public static String yes="是";
	public static String no="否";
	public static String clear="清除";

	/**
	 * Neither string holds a level number or any punctuation of its own.
	 */
	public static String level="关卡";
	public static String gameOver="游戏结束";
	//发行与制作信息
	public static final String publisher = "发行:示例发行商\n";
	/**
	 * Each credit string is final, so it cannot be reassigned, and ends in a newline, so joining
	 * publisher, website, developer and developerWebsite in that order gives four separate lines.
	 */
	public static final String website = "www.publisher.example\n";
	public static final String developer = "制作:Example Studio\n";
	public static final String developerWebsite = "www.developer.example\n";
}
