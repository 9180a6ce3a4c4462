package app.main.devset.doorlock.scenemode;

/**
 * The presenter of the door-lock scene screen. The scenes are chosen on the screen itself (none,
 * pass, no disturb, each with its valid and invalid time); the screen asks the presenter for
 * nothing yet.
 */
public interface ScenePresenter {
}
