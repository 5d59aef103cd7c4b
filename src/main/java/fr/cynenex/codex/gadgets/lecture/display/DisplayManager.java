package fr.cynenex.codex.gadgets.lecture.display;

import fr.cynenex.codex.gadgets.lecture.GlobalLecture;

/**
 * Keeps the GlobalLecture of the reading layout in use. getInstance returns one shared, lazily
 * created instance; each chapter load sets the layout again, since a rotation replaces it.
 */
public class DisplayManager {

    private static DisplayManager instance;
    private GlobalLecture globalLecture;

    public static DisplayManager getInstance() {
        if (instance == null) {
            instance = new DisplayManager();
        }

        return instance;
    }

    public void setGlobalLecture(GlobalLecture globalLecture) {
        this.globalLecture = globalLecture;
    }
}
