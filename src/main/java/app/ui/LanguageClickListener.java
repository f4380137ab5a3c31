/*
 * Applies a language choice. A tapped language row sets the localizer's language and right-to-left
 * flag. If the fragment has a parent layout, it then relayouts that layout, posts a task with the
 * constant 8 to the UI thread and closes the fragment.
 */
package app.ui;

import android.view.View;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.ActionCallback;
import app.ui2.OptionalDividerLayout;
import app.ui3.OnItemActionListener;

/**
 * Handles both the toolbar menu, where onAction closes the screen, and taps on list rows, where a
 * language is chosen.
 */
public final class LanguageClickListener implements OnItemActionListener, ActionCallback {
    /**
     * Supplies both the languages list and the parent layout used below.
     */
    public final LanguageFragment host;

    public LanguageClickListener(LanguageFragment host){
        this.host = host;
    }

    @Override
    public void onAction() {
        host.finishFragment();
    }

    @Override
    public void onItemAction(int viewType, View view) {

        LanguageFragment host = this.host;

        if(view instanceof OptionalDividerLayout){
            // The first argument is used as the index into languages, so it has to carry the
            // tapped row's position; the instanceof check above keeps footer taps out, because the
            // footer is a plain TextView.
            LanguageItem item = host.languages.get(viewType);
            StringLocalizer.getInstance().setLanguage(item.code, item.rtl);

            // Without a parent layout the language is still changed, but the layout is not
            // refreshed and the screen stays open.
            if(host.parentLayout != null){
                host.parentLayout.refreshLayout(false, false);
                UiUtils.runOnUIThread(new com.google.android.datatransport.runtime.scheduling.jobscheduling.DispatchTasks(8));
                host.finishFragment();
            }
        }
    }
}
