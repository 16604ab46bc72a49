/*
 * Supplies a drawer entry that is only a blank gap. createViewHolder makes a plain full-width View
 * whose height is spaceDp turned into pixels for the parent's screen. bindViewHolder leaves it
 * untouched, and isSelectable reports false.
 */
package mobile.safaryab.charterflight.menu;

import android.view.View;
import android.view.ViewGroup;

import mobile.safaryab.charterflight.persian_date.utils.SizeHelper;

/**
 * An empty gap of the given height in dp between drawer entries. It cannot be checked.
 */
public class SpaceItem extends DrawerItem<SpaceItem.ViewHolder> {

    private final int spaceDp;

    public SpaceItem(int spaceDp) {
        this.spaceDp = spaceDp;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        // The height is converted each time a holder is created, using the parent's display
        // density; e.g. 8 dp at density 1.5 gives 12 px.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                SizeHelper.dpToPixel(parent.getContext(), spaceDp)));
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder) {
        // Nothing to show.
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    public static class ViewHolder extends DrawerAdapter.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
