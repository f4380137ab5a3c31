/*
 * Builds a read-only FAQ screen with a toolbar and a vertical list of ten question and answer
 * pairs. Both onCreateView and onResume call refreshToolbar, which sets the localized "FAQ" title,
 * the menu button, the title color and the menu listener on the parent layout's shared toolbar.
 * Each list entry is a LabelPair of a question string and its answer string, both fetched through
 * StringLocalizer.getString2 with the key name as the second argument. The list's root view
 * becomes fragmentView, which onCreateView returns.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.StringLocalizer;
import app.layout.AppUtils;
import app.theme.BaseFragment;
import app.theme.Theme;
import app.theme.ToolbarView;
import app.ui.adapter.ExtendCellAdapter;
import app.ui.adapter.LabelPair;
import app.ui3.CustomRecyclerView;

import com.alrito.pro.R;

import java.util.ArrayList;

public final class FaqFragment extends BaseFragment {

    @Override
    public void onResume() {
        // The toolbar belongs to parentLayout and other screens set their own title and listener
        // on it, so re-applying on resume restores this screen's title and menu handler.
        refreshToolbar();
    }

    public final void refreshToolbar() {
        // Both null checks make the call do nothing while the fragment has no parent layout or
        // toolbar yet, which can be the case when onCreateView calls it.
        if (parentLayout != null) {
            ToolbarView toolbar = parentLayout.actionBar;
            if (toolbar != null) {
                StringLocalizer localizer = StringLocalizer.getInstance();
                int faqId = R.string.FAQ;
                String faqLabel = localizer.getString2(faqId, "FAQ");
                toolbar.setTitle(faqLabel);

                parentLayout.actionBar.initMenuButton();
                parentLayout.actionBar.setTitleColor(Theme.getColor("main_text"));
                parentLayout.actionBar.animateIcon(true);

                // The listener is replaced on every refresh, so the menu button acts for whichever
                // screen refreshed the toolbar last.
                parentLayout.actionBar.setOnMenuItemClickListener(new androidx.core.view.inputmethod.AppCallbacks(this, 12));
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Every back press returns true, because this screen has no state to check first.
        return true;
    }

    @Override
    public View onCreateView(Context context) {
        refreshToolbar();

        // The TopBarLayout (mode 0) becomes the root returned below; ViewGroups skip onDraw by
        // default, so setWillNotDraw(false) is what lets it draw.
        TopBarLayout bg = new TopBarLayout(context, 0);
        fragmentView = bg;
        bg.setWillNotDraw(false);

        CustomRecyclerView listView = new CustomRecyclerView(context);
        ((DefaultItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The row count never changes after the list is filled below, which is what
        // setHasFixedSize assumes.
        listView.setHasFixedSize(true);
        listView.setVerticalScrollBarEnabled(true);
        listView.setClickable(false);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));


        // The adapter's fields are assigned directly, and items must exist before the entries are
        // added to it through the local alias.
        ExtendCellAdapter listAdapter = new ExtendCellAdapter();
        listAdapter.items = new ArrayList<>();
        listAdapter.context = context;

        ArrayList<LabelPair> items = listAdapter.items;
        items.clear();

        // Each row pairs a question key with its answer key, the same name followed by "e".
        items.add(new LabelPair(StringLocalizer.getInstance().getString2(R.string.FAQ1, "FAQ1"), StringLocalizer.getInstance().getString2(R.string.FAQ1e, "FAQ1e")));
        items.add(new LabelPair(StringLocalizer.getInstance().getString2(R.string.FAQ2, "FAQ2"), StringLocalizer.getInstance().getString2(R.string.FAQ2e, "FAQ2e")));
        items.add(new LabelPair(StringLocalizer.getInstance().getString2(R.string.FAQ3, "FAQ3"), StringLocalizer.getInstance().getString2(R.string.FAQ3e, "FAQ3e")));

        // Positions do not follow key numbers: after FAQ3 come FAQ6, FAQ5 and FAQ4, so position 3
        // shows FAQ6 and position 5 shows FAQ4.
        items.add(new LabelPair(StringLocalizer.getInstance().getString2(R.string.FAQ6, "FAQ6"), StringLocalizer.getInstance().getString2(R.string.FAQ6e, "FAQ6e")));
        items.add(new LabelPair(StringLocalizer.getInstance().getString2(R.string.FAQ5, "FAQ5"), StringLocalizer.getInstance().getString2(R.string.FAQ5e, "FAQ5e")));
        items.add(new LabelPair(StringLocalizer.getInstance().getString2(R.string.FAQ4, "FAQ4"), StringLocalizer.getInstance().getString2(R.string.FAQ4e, "FAQ4e")));
        items.add(new LabelPair(StringLocalizer.getInstance().getString2(R.string.FAQ7, "FAQ7"), StringLocalizer.getInstance().getString2(R.string.FAQ7e, "FAQ7e")));

        items.add(new LabelPair(StringLocalizer.getInstance().getString2(R.string.FAQ8, "FAQ8"), StringLocalizer.getInstance().getString2(R.string.FAQ8e, "FAQ8e")));
        items.add(new LabelPair(StringLocalizer.getInstance().getString2(R.string.FAQ9, "FAQ9"), StringLocalizer.getInstance().getString2(R.string.FAQ9e, "FAQ9e")));
        items.add(new LabelPair(StringLocalizer.getInstance().getString2(R.string.FAQ10, "FAQ10"), StringLocalizer.getInstance().getString2(R.string.FAQ10e, "FAQ10e")));

        listView.setAdapter(listAdapter);

        // Taps go to a listener built from the list, the adapter and the constant 22, and the
        // positions it receives follow the order above.
        listView.setOnItemClickListener(new androidx.navigation.ui.ScreenListeners(listView, listAdapter, 22));
        bg.addView(listView, AppUtils.createFrame(-1, -1, Gravity.TOP));
        return fragmentView;
    }
}
