/*
 * View contract whose only duty is accepting the presenter that drives it.
 */
package ru.prinoto.stickman;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
