package ru.prinoto.stickman.features.editor.widgets.speechbubbles;

/**
 * Live data that hands each value set to observers only once, so an error shown once is not
 * shown again when the screen is rebuilt; the billing module's event under this package's name.
 */
public class SingleLiveEvent<T> extends com.example.subs3.billingv3.SingleLiveEvent<T> {
}
