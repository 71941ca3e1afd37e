package menus;

import android.view.View;

import com.quanevan.tyty.common.customView.TabMenu;
import com.quanevan.tyty.inst.R;

import header.HeaderBinder;

/**
 * A header holding a tab menu. The page inflates and binds it; build() then gives the menu, to
 * which the tabs are added.
 */
public class TabMenuBuilder implements HeaderBinder {
    private TabMenu tabMenu;

    @Override
    public int getLayoutId() {
        return R.layout.area_e4_tools_tab_menu;
    }

    @Override
    public void bindView(View view) {
        tabMenu = view instanceof TabMenu ? (TabMenu) view : view.findViewById(R.id.e4_tab_menu);
    }

    /** The header's tab menu; null until the header is bound. */
    public TabMenu build() {
        return tabMenu;
    }
}
