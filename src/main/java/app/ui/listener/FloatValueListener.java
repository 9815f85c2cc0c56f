package app.ui.listener;

/**
 * 浮点数值变化回调接口
 *
 * @param <S> 数值来源对象的类型
 */
public interface FloatValueListener<S> {

    /**
     * 数值变化回调
     *
     * @param source 数值变化的源对象
     * @param newValue 变化后的新浮点数值
     * @param isUserInteraction 附带的标志位
     */
    public void onValueChanged(S source, float newValue, boolean isUserInteraction);
}
