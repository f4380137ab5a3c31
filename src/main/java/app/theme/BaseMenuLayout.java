/*
 * Base view for a drawer menu. populateMenu rebuilds the shared menuItems list with four localized
 * entries, then copies each entry's title and type code onto the pre-built cell at the same
 * position. Subclasses must assign cells and menuItems before populateMenu runs: a null cells
 * array makes it return early, while menuItems must be non-null. The header view and item click
 * listener are held here for subclasses to use.
 */
package app.theme;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alrito.pro.R;

import app.core.StringLocalizer;
import app.ui2.BaseCell;
import app.ui2.DrawerHeaderView;
import app.ui3.SelectableRowView;

import java.util.ArrayList;

public abstract class BaseMenuLayout extends FrameLayout {
	
	public ItemClickListener itemClickListener;
	public ArrayList menuItems;
	public DrawerHeaderView headerCell;
	public BaseCell[] cells;
	
	public BaseMenuLayout(Context context) {
		super(context);
	}
	
	/**
	 * Entries are added in display order FAQ, ContactUs, Settings, Exit, with type codes 0, 2, 1,
	 * 3. Because position and type differ, each cell carries its type in its tag.
	 */
	public final void populateMenu() {
		BaseCell[] cells = this.cells;
		if (cells == null) {
			return;
		}
		ArrayList items = menuItems;
		items.clear();
		StringLocalizer localizer = StringLocalizer.getInstance();
		int resId = R.string.FAQ;
		String loc = localizer.getString2(resId, "FAQ");
		items.add(new DrawerMenuItem(loc, 0));
		StringLocalizer localizer2 = StringLocalizer.getInstance();
		loc = localizer2.getString2(R.string.ContactUs, "ContactUs");
		items.add(new DrawerMenuItem(loc, 2));
		StringLocalizer localizer3 = StringLocalizer.getInstance();
		loc = localizer3.getString2(R.string.Settings, "Settings");
		items.add(new DrawerMenuItem(loc, 1));
		StringLocalizer localizer4 = StringLocalizer.getInstance();
		loc = localizer4.getString2(R.string.Exit, "Exit");
		items.add(new DrawerMenuItem(loc, 3));
		// cells needs at least as many slots as items (four here), and null slots are skipped. The
		// divider flag is set on the first row and cleared on every other row.
		for (int i = 0; i < items.size(); i++) {
			if (cells[i] != null) {
				DrawerMenuItem menuItem = (DrawerMenuItem) items.get(i);
				cells[i].setTag(Integer.valueOf(menuItem.type));
				SelectableRowView row = cells[i].cell;
				row.text = menuItem.title;
				boolean bl = i == 0;
				row.showDivider = bl;
			}
		}
	}
	
	public DrawerHeaderView getHeaderCell() {
		return this.headerCell;
	}
	
	public void setOnAppIconClick(View.OnClickListener listener) {
		DrawerHeaderView headerView = this.headerCell;
		if (headerView != null) {
			headerView.setOnAppIconClick(listener);
		}
	}
	
	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}
}
