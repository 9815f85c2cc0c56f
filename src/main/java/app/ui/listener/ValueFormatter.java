package app.ui.listener;

/**
 * 数值格式化接口
 * 将float类型数值转换为字符串。
 */
public interface ValueFormatter {

    /**
     * 将浮点数值格式化为字符串
     * @param value 待格式化的浮点数值
     * @return 格式化后的字符串表示
     */
    String format(float value);
}
