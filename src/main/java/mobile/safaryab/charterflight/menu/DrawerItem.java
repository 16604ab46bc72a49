/*
 * Base for rows shown by a DrawerAdapter: each subclass creates and binds its own ViewHolder type,
 * while this class holds a checked flag whose setter returns the item for chaining; items are
 * selectable unless a subclass overrides isSelectable.
 */
package mobile.safaryab.charterflight.menu;

import android.view.ViewGroup;

public abstract class DrawerItem<T extends DrawerAdapter.ViewHolder> {
    protected boolean isChecked;

    public abstract T createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(T holder);

    public boolean isChecked() {
        return this.isChecked;
    }

    public DrawerItem<T> setChecked(boolean checked) {
        this.isChecked = checked;
        return this;
    }

    public boolean isSelectable() {
        return true;
    }
}
