/*
 * Supplies the rows of the language list: one row for each entry in host.languages, followed by
 * one footer row. View type 0 rows are OptionalDividerLayouts showing the native name as the title
 * and the English name as the subtitle, and view type 1 is a disabled, centered grey TextView
 * showing a localized note. The adapter reads host.languages live, so the list has to be filled
 * before the first layout pass, which LanguageFragment does before setting the adapter. A language
 * row's position equals its index in host.languages, and LanguageClickListener relies on that.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.layout.AppUtils;
import app.theme.Theme;
import app.ui2.OptionalDividerLayout;

import com.alrito.pro.R;

public final class LanguageAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    public final Context context;
    public final LanguageFragment host;

    public LanguageAdapter(LanguageFragment LanguageFragment, Context context) {
        this.host = LanguageFragment;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer; with 5 languages there are 6 rows, where positions 0 to 4
        // are languages and position 5 is the footer.
        return this.host.languages.size() + 1;
    }

    @Override
    public int getItemViewType(int i) {
        // Only the position just past the last language is type 1.
        return i == this.host.languages.size() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int adapterPosition) {
        ItemViewHolder viewHolder = itemViewHolder;
        if (viewHolder.getItemViewType() == 0) {
            OptionalDividerLayout optionalDividerLayout = (OptionalDividerLayout) viewHolder.itemView;
            LanguageFragment LanguageFragment = this.host;
            // This index is safe because type 0 rows are only at positions below the list size.
            LanguageItem languageCell = LanguageFragment.languages.get(adapterPosition);
            optionalDividerLayout.titleView.setText(languageCell.nativeName);
            optionalDividerLayout.subtitleView.setText(languageCell.englishName);
            optionalDividerLayout.showDivider = adapterPosition != LanguageFragment.languages.size();
            return;
        }
        ((TextView) viewHolder.itemView).setText(StringLocalizer.getInstance().getString2(R.string.ByGoogleTranslated, "ByGoogleTranslated"));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Context context = this.context;

        View view;
        if (i == 0) {
            OptionalDividerLayout view1 = new OptionalDividerLayout(context);
            // The shared divider paints are created on first use.
            if (UiUtils.dividerPaint == null) {
                UiUtils.checkDisplaySize();
            }
            // Lets the row's own onDraw run, which ViewGroups skip by default.
            view1.setWillNotDraw(false);

            final TextView titleView = new TextView(context);
            view1.titleView = titleView;
            titleView.setTextColor(Theme.getColor("dialog_title"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            view1.addView(titleView, AppUtils.createMarginParams(-1, -1, Gravity.LEFT | Gravity.TOP, 20, 0, 20, 17));

            final TextView subTitleView = new TextView(context);
            view1.subtitleView = subTitleView;
            subTitleView.setTextColor(Theme.getColor("dialog_message"));
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
            subTitleView.setSingleLine(true);
            subTitleView.setEllipsize(TextUtils.TruncateAt.END);
            subTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            view1.addView(subTitleView, AppUtils.createMarginParams(-1, -1, Gravity.LEFT | Gravity.TOP, 20, 20, 20, 0));

            view = view1;
        } else {
            // The footer is disabled and not clickable, so it takes no taps.
            TextView byGoogleTextView = new TextView(context);
            view = byGoogleTextView;
            byGoogleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            byGoogleTextView.setTextColor(0xFF949494);
            byGoogleTextView.setEnabled(false);
            byGoogleTextView.setClickable(false);
            byGoogleTextView.setGravity(Gravity.CENTER);
            byGoogleTextView.setPadding(0, UiUtils.dp(20), 0, 0);
        }

        // -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT, so each row spans the list width
        // and wraps its content height.
        view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new ItemViewHolder(view);
    }
}
