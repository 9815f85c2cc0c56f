package app.ui.listener;

/**
 * 成对回调的监听器接口
 *
 * @param <S> 回调参数的类型
 */
public interface PairListener<S> {

    /**
     * Paired with onItemRemoved; both callbacks receive an item of the same type S.
     */
    void onItemAdded(S item);

    void onItemRemoved(S item);
}
