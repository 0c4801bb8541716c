/*
 * Builds each drawer row view in code, binds a DrawerMenuItem to it, and forwards its taps to the
 * hosting activity. The row view is created before the ViewHolder exists, and the injected
 * ChromeCustomization then styles it. bind stores the item so a later click knows which row was
 * tapped.
 */
package br.com.solvanex.android.collectionview.drawer;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeViewType;
import br.com.solvanex.android.chrome.DrawerMenuItemView;
import br.com.solvanex.android.collectionview.CollectionActivity;

/**
 * One drawer row: a DrawerMenuItemView styled with the app menu style. A tap hands the bound item
 * to CollectionActivity.onDrawerItemSelected.
 */
public class DrawerItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Inject ChromeCustomization _chromeCustomization;

    private final DrawerMenuItemView _itemView;
    private DrawerMenuItem _item = null;

    public DrawerItemHolder(Context context) {
        super(createItemView(context));
        // Must run before the next lines: _chromeCustomization stays null until injection fills
        // it.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _itemView = (DrawerMenuItemView) itemView;
        _itemView.setCustomStyle(_chromeCustomization.getStyleDescriptorFor(ChromeViewType.APP_MENU_STYLE),
                _chromeCustomization.getFontUtils());
        _itemView.setOnClickListener(this);
    }

    /**
     * Static because it runs inside the super(...) call, before the holder itself exists. The row
     * fills the width with a fixed height from drawer_item_height and has horizontal padding only.
     */
    private static DrawerMenuItemView createItemView(Context context) {
        DrawerMenuItemView view = new DrawerMenuItemView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.drawer_item_padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.drawer_item_height)));
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(android.view.Gravity.CENTER_VERTICAL);
        view.setTextSize(16);
        view.setTextColor(context.getResources().getColor(R.color.drawer_text));
        view.setSingleLine(true);
        return view;
    }

    public void bind(DrawerMenuItem item, boolean selected) {
        _item = item;
        _itemView.setText(item.label);
        // Selected rows get drawer_selected as their default color and others transparent.
        // setSelected then updates the view's own selected state to match.
        if (selected) {
            _itemView.setSelectedWithDefault(_itemView.getResources().getColor(R.color.drawer_selected));
        } else {
            _itemView.setDeselectedWithDefault(Color.TRANSPARENT);
        }
        _itemView.setSelected(selected);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // The tap is dropped when no item has been bound yet or when the view's context is not a
        // CollectionActivity itself.
        if (_item != null && context instanceof CollectionActivity) {
            ((CollectionActivity) context).onDrawerItemSelected(_item);
        }
    }
}
