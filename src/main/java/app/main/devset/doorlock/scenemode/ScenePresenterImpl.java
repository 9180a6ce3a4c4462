package app.main.devset.doorlock.scenemode;

/** The scene screen's presenter (see ScenePresenter). */
public class ScenePresenterImpl implements ScenePresenter {
}
