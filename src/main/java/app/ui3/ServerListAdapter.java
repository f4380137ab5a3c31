/*
 * Turns a BaseCountryLayout's position markers and server lists into RecyclerView rows. Type 0 is
 * a section header, type 1 is a server row, and type 2 is a full-size empty-state frame used only
 * when a search has no results. Outside search, a position is matched against the header and
 * "Fastest" markers, then against two half-open ranges that index into allCountries and
 * popularCountries. Row views are built entirely in code in onCreateViewHolder. Headers get
 * English text on bind, which is replaced with localized strings each time the row is attached.
 */
package app.ui3;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrito.vpn.ConnectionsManager.HostEntry;
import app.core.StringLocalizer;
import app.layout.AppUtils;
import app.theme.Theme;
import app.ui.EmptyStateFrame;
import app.ui2.ServerCell;
import app.ui2.TextCell;

import com.alrito.pro.R;

public final class ServerListAdapter extends RecyclerView.Adapter {

    /**
     * Shared layout state that this adapter only reads; the item count and all position markers
     * come from it, so they must agree with its lists.
     */
    public final BaseCountryLayout state;
    public final Context context;

    public ServerListAdapter(final BaseCountryLayout state, final Context context) {
        this.state = state;
        this.context = context;
    }

    // === ADAPTER ===

    @Override
    public int getItemCount() {
        // An empty search still reports one row, so the empty-state frame has a place to appear.
        if (state.searchMode && state.filteredItems.isEmpty()) return 1;
        return state.itemCount;
    }

    @Override
    public int getItemViewType(final int position) {
        // In search mode the header markers are ignored: every row is a server row, or the single
        // empty row.
        if (state.searchMode) {
            if (state.filteredItems.isEmpty()) return 2;
            return 1;
        }
        return (position == state.allHeaderPos || position == state.popularHeaderPos) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
        final ServerViewHolder holder = (ServerViewHolder) vh;

        if (holder.getItemViewType() == 0 ) {
            final TextCell cell = (TextCell) holder.itemView;
            if (position == state.allHeaderPos) {
                cell.setText("Free Servers");
            } else if (position == state.popularHeaderPos) {
                cell.setText("Premium Servers");
            }
        } else if (holder.getItemViewType() == 1) {
            final ServerCell cell = (ServerCell) holder.itemView;
            if (state.searchMode) {
                // Search rows index filteredItems directly by position, always with a ping of 0
                // and the last flag set.
                cell.bindServer(state.filteredItems.get(position).name, 0L, false, false, true);
                return;
            }

            // The fastest rows of both sections bind as "Fastest". The premium flag is true only
            // at popularItemPos, the premium section's row.
            if (position == state.allItemPos || position == state.popularItemPos) {
                cell.bindServer("Fastest", 0L, position == state.popularItemPos, true, false);
                return;
            }

            // End positions are exclusive. For example, with allFirstPos = 3, position 5 binds
            // allCountries[2].
            if (position >= state.allFirstPos && position < state.allEndPos) {
                final HostEntry item = state.allCountries.get(position - state.allFirstPos);
                cell.bindServer(item.name, item.timestamp, false, false, false);
                cell.setId(0);
                return;
            }

            if (position >= state.popularFirstPos && position < state.popularEndPos) {
                final HostEntry item = state.popularCountries.get(position - state.popularFirstPos);
                // Premium rows are bound like free ones but with the premium flag set to true.
                cell.bindServer(item.name, item.timestamp, true, false, false);
                cell.setId(0);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final Context context = this.context;
        final View view;
        // Any type other than 0 or 1 gets a disabled frame that fills the parent (-1 is
        // MATCH_PARENT).
        if (viewType != 0) {
            if (viewType != 1) {
                EmptyStateFrame cell = new EmptyStateFrame(context);
                cell.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
                cell.setEnabled(false);
                view = cell;
            } else {
                ServerCell cell = new ServerCell(context);
                cell.pingMs = 0L;

                ImageView flagView = new ImageView(context);
                cell.flagView = flagView;
                flagView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                
                // The flag is a 38 by 38 image at the left edge, centred vertically.
                int flagWidth = 38;
                int flagHeight = 38;
                
                cell.addView(flagView, AppUtils.createFrame(flagWidth, flagHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL));

                TextView serverName = new TextView(context);
                cell.nameView = serverName;
                serverName.setGravity(Gravity.LEFT);

                serverName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);

                String color1 = "server_text";
                serverName.setTextColor(Theme.getColor(color1));

                int width = -2;
                int height = -2;
                // 19 is Gravity.LEFT (3) combined with CENTER_VERTICAL (16).
                int alignment = 19;
                
                cell.addView(serverName, AppUtils.createFrame(width, height, alignment));

                TextView timeView = new TextView(context);
                cell.pingView = timeView;
                timeView.setGravity(Gravity.RIGHT);

                timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);

                // 21 is Gravity.RIGHT (5) combined with CENTER_VERTICAL (16), placing the ping
                // text at the right edge.
                int pingServer = 21;
                timeView.setTextColor(Theme.getColor(color1));
                
                int timeWidth = -2;
                int timeHeight = -2;
                
                cell.addView(timeView, AppUtils.createFrame(timeWidth, timeHeight, pingServer));

                view = cell;
            }
        } else {
            TextCell cell = new TextCell(context);

            TextView title = new TextView(context);
            cell.textView = title;

            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);

            // 3 is Gravity.LEFT.
            int alignment = 3;
            title.setGravity(alignment);
            
            int searchLayout = 19;

            float titlePadding = 20.0f;
            
            String titleColor = "server_gray_text";
            
            title.setTextColor(Theme.getColor(titleColor));
            
            int titleWidth = -2;
            float titleHeight2 = -2.0f;
            
            // The title is placed left and vertically centred, with a 20 left margin and no other
            // margins.
            cell.addView(title, AppUtils.createMarginParams(titleWidth, titleHeight2, searchLayout, titlePadding, 0.0f, 0.0f, 0.0f));
            
            cell.setWillNotDraw(false);
            // Header cells are disabled, so they do not act as tappable server rows.
            cell.setEnabled(false);
            
            view = cell;
        }
        return new ServerViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder vh) {
        final ServerViewHolder holder = (ServerViewHolder) vh;
        super.onViewAttachedToWindow(holder);

        // getAdapterPosition is compared against the header markers each time a header attaches,
        // so localized titles replace the English text set during bind.
        if (holder.getItemViewType() == 0 ) {
            final TextCell cell = (TextCell) holder.itemView;
            if (holder.getAdapterPosition() == state.allHeaderPos) {
                cell.setText(StringLocalizer.getInstance().getString2(R.string.FreeServers, "FreeServers"));
            } else if (holder.getAdapterPosition() == state.popularHeaderPos) {
                cell.setText(StringLocalizer.getInstance().getString2(R.string.PremiumServers, "PremiumServers"));
            }
        }
    }
}
