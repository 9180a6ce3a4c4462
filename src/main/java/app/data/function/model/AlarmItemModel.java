/*
 * Holds a fixed name and two icons set at construction, plus a selected flag that starts false and
 * is the only part that changes.
 */
package app.data.function.model;

/**
 * One alarm function of a list: its name, its icons when normal and when selected, and whether it
 * is the selected one.
 */
public class AlarmItemModel {
    private String name;
    private int normalIcon;
    private int selectedIcon;
    private boolean selected;

    public AlarmItemModel(String name, int normalIcon, int selectedIcon) {
        this.name = name;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
    }

    public String getName() {
        return name;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Nothing here clears the flags of other items, so several items of one list can be selected
     * at once.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
