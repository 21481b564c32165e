/*
 * Gathers the constants shared across the game: the 240 by 320 screen size, bit masks for reading
 * key state, and the about and help texts, whose lines are joined with '^' separators. Other
 * classes use them by implementing the interface or by naming it, as SpriteManager does with
 * GameConstants.SCREEN_WIDTH.
 */
package unnamed;

public interface GameConstants {
    // 游戏常量接口
	public static final int FLAG_ONE = 1;
    
    // 游戏屏幕常量
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    // 位掩码常量
    // Key bits: bit n is number key n; the directions and fire include 2, 8, 4, 6 and 5.
    public static final int KEY_FIRE = 0x4020;
    public static final int KEY_LEFT_SOFT = 0x8000;
    public static final int KEY_RIGHT_SOFT = 0x10000;
    public static final int KEY_DOWN = 0x900;
    public static final int KEY_UP = 0x404;
    public static final int KEY_LEFT = 0x1010;
    public static final int KEY_RIGHT = 0x2040;
    public static final int KEY_DIGIT_0 = 0x1;
    public static final int KEY_DIGIT_1 = 0x2;
    public static final int KEY_DIGIT_2 = 0x4;
    public static final int KEY_DIGIT_3 = 0x8;
    public static final int KEY_DIGIT_4 = 0x10;
    public static final int KEY_DIGIT_5 = 0x20;
    public static final int KEY_DIGIT_6 = 0x40;
    public static final int KEY_DIGIT_7 = 0x80;
    public static final int KEY_DIGIT_8 = 0x100;
    public static final int KEY_DIGIT_9 = 0x200;
    /**
     * The asterisk and hash masks use bits 18 and 19, above the soft-key bits 15 and 16.
     */
    public static final int KEY_ASTERISK = 0x40000;
    public static final int KEY_HASH = 0x80000;
    
    // 应用及客服信息文本
    public static final String aboutText = 
    	"应用名称：精舞门(电影正版)^" +
    	"客服信息：^" +
    	"QQ：123456789^" +
    	"邮箱：^" +
    	"support@mail.example";
    
    // 操作说明文本
    public static final String helpText = 
    	"操作说明：^" +
    	"左软键:确定^" +
    	"右软键:返回^" +
    	"方向键左/数字键4:^" +
    	"击落向左箭头^" +
    	"方向键右/数字键6:^" +
    	"击落向右箭头^" +
    	"方向键上/数字键2:^" +
    	"击落向上箭头^" +
    	"方向键下/数字键8:^" +
    	"击落向下箭头^" +
    	"比赛中*、0、#键，^" +
    	"是使用道具的快捷键。^" +
    	"人物随着动作伸展会消^" +
    	"耗体力，右下角青色条^" +
    	"为空时无法做出任何动^" +
    	"作，影响最终得分，^" +
    	"表演中可使用道具补充^" +
    	"体力。非表演时，可回^" +
    	"到家里睡觉恢复体力。^" +
    	"连续击落箭头会得到^" +
    	"高积分，没有击落箭头^" +
    	"屏幕右上方的观众兴奋^" +
    	"值会相应扣除，观众兴^" +
    	"奋值为0时游戏失败装^" +
    	"备音响则会追加得分每^" +
    	"场只能装备3种使用道^" +
    	"具，和1个音响道具,^" +
    	"对得分有关键作用。^";
}
