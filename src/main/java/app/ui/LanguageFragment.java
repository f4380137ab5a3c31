/*
 * Language picker screen. The shared toolbar gets an empty title and a menu button wired to a
 * LanguageClickListener whose onAction closes the screen, while the screen shows its own large
 * title TextView. onCreateView appends five LanguageItems to languages and shows them through a
 * LanguageAdapter. A second LanguageClickListener handles row taps, which set the language and
 * close the screen.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.layout.AppUtils;
import app.theme.BaseFragment;
import app.theme.Theme;
import app.theme.ToolbarView;
import app.ui3.CustomRecyclerView;

import com.alrito.pro.R;

import java.util.ArrayList;

public final class LanguageFragment extends BaseFragment {

    public TextView titleView;
    /**
     * Never assigned in this class, so it must be non-null before onCreateView; the adapter and
     * the click listener both index it by row position.
     */
    public ArrayList<LanguageItem> languages;

    @Override
    public void onResume() {
        refreshToolbar();
    }

    public final void refreshToolbar() {
        if (parentLayout != null) {
            ToolbarView toolbar = parentLayout.actionBar;
            if (toolbar != null) {
                // Cleared because the screen draws its own title in titleView instead.
                toolbar.setTitle("");
                parentLayout.actionBar.initMenuButton();
                parentLayout.actionBar.setTitleColor(Theme.getColor("main_text"));
                parentLayout.actionBar.animateIcon(true);

                parentLayout.actionBar.setOnMenuItemClickListener(new LanguageClickListener(this));
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Every back press returns true, with no screen state to check.
        return true;
    }

    @Override
    public View onCreateView(Context context) {
        refreshToolbar();

        // The order here is the row order; each call appends all five again, so calling
        // onCreateView twice on the same list would show every language twice.
        languages.add(new LanguageItem("en", "English", "English", false));
        // The last argument is the right-to-left flag handed to setLanguage; it is true only for
        // Arabic and Persian.
        languages.add(new LanguageItem("ar", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "Arabic", true));
        languages.add(new LanguageItem("fa", "\u0641\u0627\u0631\u0633\u06cc", "Persian", true));
        languages.add(new LanguageItem("ru", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "Russian", false));
        languages.add(new LanguageItem("zh", "\u4e2d\u6587", "Chinese", false));

        // Initialize background layout
        ScreenLayout layout = new ScreenLayout(context, 3, this);
        fragmentView = layout;
        layout.setWillNotDraw(false);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23.0f);
        // Moves the title up by 2.5dp.
        titleView.setTranslationY(-UiUtils.dp(2.5f));
        titleView.setText(StringLocalizer.getInstance().getString2(R.string.Language, "Language"));
        titleView.setTextColor(Theme.getColor("actionbar_title"));
        titleView.setTypeface(UiUtils.getTypeface());
        layout.addView(titleView, AppUtils.createFrame(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP));

        final CustomRecyclerView listView = new CustomRecyclerView(context);
        listView.setVerticalScrollBarEnabled(true);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        listView.setAdapter(new LanguageAdapter(this, context));
        // This is a separate instance from the toolbar's listener, and here it only handles row
        // taps.
        listView.setOnItemClickListener(new LanguageClickListener(this));
        layout.addView(listView, AppUtils.createFrame(-1, -1, Gravity.TOP));
        return fragmentView;
    }
}
