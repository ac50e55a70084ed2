/*
 * Presenter contract for one view; attachment is judged solely by getView returning non-null.
 */
package ru.prinoto.stickman;

public interface BasePresenter<T extends BaseView> {

    void attachView(T view);

    void detachView();

    T getView();

    default boolean isViewAttached() {
        return getView() != null;
    }
}
