/*
 * Mutable pair of Android resource ids, one for a label string and one for an icon, describing a
 * single drawer entry. Neither id is checked.
 */
package pl.jaldevo.model;

public class DrawerMenuItem {
    private int labelRes, iconRes;

    public DrawerMenuItem(int labelRes, int iconRes) {
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public void setLabelRes(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
