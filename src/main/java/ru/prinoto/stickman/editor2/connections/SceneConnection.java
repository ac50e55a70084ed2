/*
 * Holds one process-wide instance, created eagerly, whose public fields link the editor to its
 * collaborators. The purchase subject replays its latest value to each new subscriber.
 */
package ru.prinoto.stickman.editor2.connections;

import io.reactivex.subjects.BehaviorSubject;

public class SceneConnection {

    private static SceneConnection instance = new SceneConnection();

    public static SceneConnection instance() {
        return instance;
    }

    public IManifest manifest;

    public ICurrentScene currentScene;

    public IPurchase purchase;

    public BehaviorSubject<IPurchase> purchaseSubject = BehaviorSubject.create();

    public IDialogs dialogs;

    public IAppReady appReady;

    public EditorSettings settings;

    public IAnalytics analytics;
}
