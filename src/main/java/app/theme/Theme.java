/*
 * Holds the app's color palette as a static map from color name to packed ARGB int, plus one
 * shared Paint, and picks between a day set and a night set of values. The class initializer reads
 * the saved day flag from the private "themeconfig" preferences, fills the map for that mode and
 * tints the Paint. applyTheme later saves a new flag, rewrites the map entries for the chosen mode
 * and retints the same Paint in place. Views read colors through getColor, which returns opaque
 * red for any name not in the map. The state is static and shared, so a color fetched before
 * applyTheme keeps the old mode's value until it is fetched again.
 */
package app.theme;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

import app.core.UiUtils;
import com.alrito.connection.core.ApplicationLoader;

import java.util.HashMap;

/**
 * The class is abstract and has only static members, so it serves as a holder and is not
 * instantiated here. The suppressed result warning covers the boolean returned by commit() in
 * applyTheme, which is not read.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
public abstract class Theme {
    // Read once when the class loads, from the private "themeconfig" preferences; a missing entry
    // yields false, so a first run starts with the night palette. ApplicationLoader.appContext
    // must already be set when this class is first touched, or class initialization fails.
    // applyTheme writes both this field and the stored preference.
    public static boolean dayTheme = ApplicationLoader.appContext.getSharedPreferences("themeconfig", Context.MODE_PRIVATE).getBoolean("dayTheme", false);
    // Maps a color name to a packed ARGB int. Entries are written with put, so a mode switch
    // replaces values under existing keys, and a key written by only one branch would keep its
    // earlier value after a switch. Read it through getColor, because a plain get returns null for
    // a missing key.
    public static final HashMap<String, Integer> colors = new HashMap<>();
    // One Paint shared by all callers; only its color is changed in this class. Both the
    // initializer and applyTheme call setColor on the existing object, so code that kept the
    // reference sees the new color without reading the field again.
    public static Paint paint = new Paint();
    static  {
        if (paint == null) {
            paint = new Paint();
        }
        // Chooses the palette from the flag read above: true takes the light values, false the
        // dark ones. Both branches read UiUtils.displaySize.x, so the display size must be filled
        // in before this class loads.
        if (Theme.dayTheme) {
            new LinearGradient(0, 0, UiUtils.displaySize.x, 0, new int[] {0x00000000, 0xFF5563FE, 0x00000000}, null, Shader.TileMode.CLAMP);
            // At class load the day navigation bar uses 0xFFFAFAFA, the same value as the two
            // backgrounds.
            colors.put("navigationBar", 0xFFFAFAFA);
            colors.put("background_1", 0xFFFAFAFA);
            colors.put("background_2", 0xFFFAFAFA);
            colors.put("main_text", 0xFF000000);
            colors.put("premium_title", 0xFF651FFF);
            colors.put("actionbar_title", 0xFF666666);
            colors.put("setting_text_helper", 0xFFA0A0A0);
            colors.put("setting_background", 0xFFFFFFFF);
            colors.put("connection_hint", 0xFF979797);
            colors.put("location_text", 0xFF666666);
            colors.put("header", 0xFF5667FB);
            colors.put("state_text_header", 0xFF666666);
            colors.put("state_text", 0xFF666666);
            colors.put("background_native", 0xFFF5F9FF);
            colors.put("background_flicker", 0xFFE2E0E0);
            colors.put("auto_select", 0xFFA3A3A4);
            colors.put("select_oval", 0xFFACACAC);
            colors.put("intro_title", 0xFF000000);
            colors.put("intro_text", 0xFF000000);
            colors.put("intro_privacy", 0xFF616161);
            colors.put("intro_privacy_text", 0xFF060606);
            colors.put("timer", 0xFFFD4163);
            colors.put("divider_view", 0xFF5563FE);
            colors.put("button_background", 0xFFF6F6F6);
            // In day mode the two ring colors are black with partial alpha, 0x51 and 0x94 out of
            // 0xFF, so the ring blends with what lies beneath it.
            colors.put("button_ring_background1", 0x51000000);
            colors.put("button_ring_background2", 0x94000000);
            colors.put("button_ring_connected", 0xFF00E676);
            colors.put("button_text", 0xFF000000);
            // Alpha 0 makes this fully transparent in day mode; night mode uses opaque 0xFF646464
            // instead.
            colors.put("button_limited", 0x00000000);
            colors.put("button_stroke", 0xFFECF0F1);
            colors.put("request_time_close", 0xFF000000);
            colors.put("request_time_spin_text", 0xFFECF0F1);
            colors.put("request_time_divider", 0xFFFF8A00);
            colors.put("favorite_stroke", 0xFFA2A1FF);
            colors.put("server_fav_fill", 0xFF8E8CFF);
            colors.put("button_pressed", 0xFF8E98FF);
            colors.put("button_pressed2", 0xFFFFFFFF);
            colors.put("server_text", 0xFF666666);
            colors.put("divider", 0xFFDFDFDF);
            colors.put("divider_status", 0xFFECF0F1);
            colors.put("text_divider", 0xFFF1F1F1);
            colors.put("loading_stroke_button", 0xFFE2E2E2);
            colors.put("tabs_background", 0xFFFFFFFF);
            // setAlphaComponent keeps the RGB of black and replaces the alpha with 15, giving
            // 0x0F000000, a faint translucent shadow.
            colors.put("tabs_shadows", ColorUtils.setAlphaComponent(0xFF000000, 15));
            colors.put("tabs_items", 0xFF979797);
            colors.put("tab_selected_items", 0xFF6A29F4);
            colors.put("dialog_button_blue", 0xFF3097FF);
            colors.put("progress_background", 0xFFF3F3F3);
            colors.put("progress", 0xFF651FFF);
            colors.put("progress_text", 0xFF727272);
            colors.put("server_search_background", 0xFFECF0F1);
            colors.put("server_search_hint", 0xFF979797);
            colors.put("server_search_stroke", 0xFFCECECE);
            colors.put("server_search_text", 0xFF000000);
            colors.put("server_gray_background", 0xFFE9E9E9);
            colors.put("server_gray_premium", 0xFFFF7A00);
            colors.put("server_gray_stroke", 0xFFCECECE);
            colors.put("server_gray_text", 0xFF666666);
            // Transparent in both modes, so whatever lies under the drawer header shows through.
            colors.put("drawer_header", 0x00000000);
            colors.put("drawer_text", 0xFF000000);
            colors.put("drawer_name_text", 0xFF6A4DE2);
            colors.put("drawer_premium_stroke", 0xFFD1D1D1);
            colors.put("drawer_premium_background", 0xFF9B82FF);
            colors.put("drawer_premium_background_pressed", 0xFFB5A2FF);
            colors.put("drawer_background", 0xFFFFFFFF);
            colors.put("drawer_premium", 0xFFDD7F10);
            colors.put("drawer_free", 0xFF888888);
            colors.put("premium_invitations_background", 0xFFFFFFFF);
            colors.put("premium_invitations_stroke", 0xFFBDBDBD);
            colors.put("premium_invitations", 0xFF000000);
            colors.put("premium_plan_price", 0xFF6F6F6F);
            colors.put("premium_plan_background", 0xFFD2D9FF);
            colors.put("premium_plan_invite", 0xFF0057FF);
            colors.put("premium_plan_month", 0xFF8F00FF);
            colors.put("premium_share_helper", 0xFF404040);
            colors.put("premium_share_text", 0xFFFFFFFF);
            colors.put("dialog_background", 0xFFFFFFFF);
            colors.put("dialog_stroke", 0xFFBDBDBD);
            colors.put("dialog_title", 0xFF2C2C2C);
            colors.put("dialog_lang_title", 0xFF666666);
            colors.put("dialog_message", 0xFF565656);
            colors.put("dialog_positive_text", 0xFF00AB11);
            colors.put("dialog_negative_text", 0xFFF84343);
            colors.put("dialog_edit_stroke", 0xFFDCDCDC);
            colors.put("dialog_button_background", 0xFFE7E7E7);
            colors.put("dialog_route_apply_background", 0xFF7393FF);
            colors.put("dialog_route_stroke", 0xFF6F8FFB);
            colors.put("dialog_route_apply_text", 0xFFFFFFFF);
            colors.put("dialog_route_cancel_text", 0xFF535353);
            colors.put("dialog_about_background", 0xFF8D70FF);
            colors.put("dialog_about_divider", 0xFFFFFFFF);
            colors.put("dialog_about_link", 0xFF87FFE9);
            colors.put("dialog_by_google_translated", 0xFF9B9B9B);
            colors.put("dialog_about_version", 0xFFE2E2E2);
            // hint_text and hint_background swap between modes: day gives white text on
            // 0xFF373737, night gives 0xFF161616 text on white.
            colors.put("hint_text", 0xFFFFFFFF);
            colors.put("message_background", 0xFFFFECE0);
            colors.put("hint_background", 0xFF373737);
            colors.put("message_stroke", 0xFFFFA462);
            colors.put("message_text", 0xFF666666);
            colors.put("message_setting_text", 0xFF7683FF);
            colors.put("message_setting_text_selector", 0xFFBBDDFF);
        } else {
            new LinearGradient(0, 0, UiUtils.displaySize.x, 0, new int[] {0x00000000, 0xFFFFFFFF, 0x00000000}, null, Shader.TileMode.CLAMP);
            // At class load the night navigation bar uses 0xFF373737; applyTheme(false) writes
            // 0xFF2B2B2B under the same key.
            colors.put("navigationBar", 0xFF373737);
            colors.put("background_1", 0xFF212121);
            colors.put("background_2", 0xFF212121);
            colors.put("main_text", 0xFFFFFFFF);
            colors.put("premium_title", 0xFF854EF9);
            colors.put("actionbar_title", 0xFFFFFFFF);
            colors.put("setting_text_helper", 0xFF9E9E9E);
            colors.put("setting_background", 0xFF2B2B2B);
            colors.put("connection_hint", 0xFF979797);
            colors.put("location_text", 0xFFECF0F1);
            colors.put("header", 0xFF7683FF);
            colors.put("state_text_header", 0xFFFFFFFF);
            colors.put("state_text", 0xFFCDCDCD);
            colors.put("background_native", 0xFF202020);
            colors.put("background_flicker", 0xFF505050);
            colors.put("auto_select", 0xFFFFFFFF);
            colors.put("select_oval", 0xFFFFFFFF);
            colors.put("intro_title", 0xFFDEDEDE);
            colors.put("intro_text", 0xFFFFFFFF);
            colors.put("intro_privacy", 0xFFAFAFAF);
            colors.put("intro_privacy_text", 0xFF50B1F8);
            colors.put("timer", 0xFFFD4163);
            colors.put("divider_view", 0xFFFFFFFF);
            colors.put("button_background", 0xFF2B2B2B);
            // Night mode uses opaque white for both ring entries, unlike the translucent black
            // pair in day mode.
            colors.put("button_ring_background1", 0xFFFFFFFF);
            colors.put("button_ring_background2", 0xFFFFFFFF);
            colors.put("button_ring_connected", 0xFF00E676);
            colors.put("button_text", 0xFFFFFFFF);
            colors.put("button_limited", 0xFF646464);
            colors.put("button_stroke", 0xFF363636);
            colors.put("request_time_close", 0xFFFFFFFF);
            colors.put("request_time_spin_text", 0xFF404040);
            colors.put("request_time_divider", 0xFFFF8A00);
            colors.put("favorite_stroke", 0xFF616060);
            colors.put("server_fav_fill", 0xFFEE8913);
            colors.put("button_pressed", 0xFF999999);
            colors.put("button_pressed2", 0xFFFFFFFF);
            colors.put("server_text", 0xFFF1F1F1);
            colors.put("divider", 0xFF5B5B5B);
            colors.put("divider_status", 0xFF3D3C3C);
            colors.put("text_divider", 0xFF363636);
            colors.put("loading_stroke_button", 0xFF282828);
            colors.put("tabs_background", 0xFF252525);
            // Night mode stores an opaque gray for tabs_shadows, while day mode derives a
            // translucent black through ColorUtils.
            colors.put("tabs_shadows", 0xFF303030);
            colors.put("tabs_items", 0xFF9D9D9D);
            colors.put("tab_selected_items", 0xFF9060F8);
            colors.put("dialog_button_blue", 0xFF3097FF);
            colors.put("progress_background", 0xFF4E4E4E);
            colors.put("progress", 0xFF9741EC);
            colors.put("progress_text", 0xFF9E9E9E);
            colors.put("server_search_background", 0xFF282828);
            colors.put("server_search_hint", 0xFFAFAFAF);
            colors.put("server_search_stroke", 0xFF525252);
            colors.put("server_search_text", 0xFFFFFFFF);
            colors.put("server_gray_background", 0xFF282828);
            colors.put("server_gray_premium", 0xFFEE8913);
            colors.put("server_gray_stroke", 0xFF525252);
            colors.put("server_gray_text", 0xFFAFAFAF);
            colors.put("drawer_header", 0x00000000);
            colors.put("drawer_text", 0xFFFFFFFF);
            colors.put("drawer_name_text", 0xFFFFFFFF);
            colors.put("drawer_premium_stroke", 0xFF666666);
            colors.put("drawer_premium_background", 0xFF282828);
            colors.put("drawer_premium_background_pressed", 0xFF565656);
            colors.put("drawer_background", 0xFF181818);
            colors.put("drawer_premium", 0xFFDD7F10);
            colors.put("drawer_free", 0xFFAFAFAF);
            // Transparent in night mode and opaque white in day mode.
            colors.put("premium_invitations_background", 0x00000000);
            colors.put("premium_invitations_stroke", 0xFFDEDEDE);
            colors.put("premium_invitations", 0xFFFFFFFF);
            colors.put("premium_plan_price", 0xFFAFAFAF);
            colors.put("premium_plan_background", 0xFF2B2B2B);
            colors.put("premium_plan_invite", 0xFF705AFF);
            colors.put("premium_plan_month", 0xFFDD7F10);
            colors.put("premium_share_helper", 0xFFC0C0C0);
            colors.put("premium_share_text", 0xFFFFFFFF);
            colors.put("dialog_background", 0xFF282828);
            colors.put("dialog_stroke", 0xFF535353);
            colors.put("dialog_title", 0xFFE3E3E3);
            colors.put("dialog_lang_title", 0xFFE3E3E3);
            colors.put("dialog_message", 0xFFAFAFAF);
            colors.put("dialog_positive_text", 0xFF26C54F);
            colors.put("dialog_negative_text", 0xFFF84343);
            colors.put("dialog_edit_stroke", 0xFF404040);
            colors.put("dialog_button_background", 0xFF3E3E3E);
            colors.put("dialog_route_apply_background", 0xFF7393FF);
            colors.put("dialog_route_stroke", 0xFF274095);
            colors.put("dialog_route_apply_text", 0xFFFFFFFF);
            colors.put("dialog_route_cancel_text", 0xFFFFFFFF);
            colors.put("dialog_about_background", 0xFF282828);
            colors.put("dialog_about_divider", 0xFFFFFFFF);
            colors.put("dialog_about_link", 0xFF705AFF);
            colors.put("dialog_by_google_translated", 0xFF525151);
            colors.put("dialog_about_version", 0xFFE3E3E3);
            // Dark hint text here pairs with the white hint_background set further down this
            // branch.
            colors.put("hint_text", 0xFF161616);
            colors.put("message_background", 0xFF292929);
            colors.put("hint_background", 0xFFFFFFFF);
            colors.put("message_stroke", 0xFFAC4800);
            colors.put("message_text", 0xFFC6C6C6);
            colors.put("message_setting_text", 0xFF7683FF);
            colors.put("message_setting_text_selector", 0xFF364656);
        }
        // Put after the branch, so premium_helper has the same value, 0xFFFF7A19, in both modes.
        colors.put("premium_helper", 0xFFFF7A19);
        // Tests the field, which is the same flag the branch above tested. Day gives 0xFFE6E8FF
        // and night gives 0xFF434343.
        paint.setColor(dayTheme ? 0xFFE6E8FF : 0xFF434343);
    }

    // Switches the palette at run time: stores the flag, updates dayTheme, rewrites the map for
    // the chosen mode and recolors the shared paint. Only stored values change; a view that
    // already read a color keeps it until it calls getColor again. Keys are overwritten in place,
    // so the map is never emptied during the switch.
    public static void applyTheme(boolean day) {
        // commit() writes the preference on the calling thread and returns whether it succeeded;
        // that result is not checked, so dayTheme below is set either way. The stored value is
        // what the class initializer reads when the process next starts.
        ApplicationLoader.appContext.getSharedPreferences("themeconfig", Context.MODE_PRIVATE).edit().putBoolean("dayTheme", day).commit();
        // Set before the map is refilled, so the paint color chosen at the end from dayTheme
        // matches the day argument.
        dayTheme = day;
        if (paint == null) {
            paint = new Paint();
        }

        // Branches on the argument; it equals dayTheme after the assignment above.
        if (day) {
            new LinearGradient(0, 0, UiUtils.displaySize.x, 0, new int[] {0x00000000, 0xFF5563FE, 0x00000000}, null, Shader.TileMode.CLAMP);
            // In this path the day navigation bar gets 0xFF393939, while class loading writes
            // 0xFFFAFAFA for day mode. So in day mode the bar color depends on whether the palette
            // came from startup or from this method.
            colors.put("navigationBar", 0xFF393939);
            colors.put("background_1", 0xFFFAFAFA);
            colors.put("background_2", 0xFFFAFAFA);
            colors.put("main_text", 0xFF000000);
            colors.put("premium_title", 0xFF651FFF);
            colors.put("actionbar_title", 0xFF666666);
            colors.put("setting_text_helper", 0xFFA0A0A0);
            colors.put("setting_background", 0xFFFFFFFF);
            colors.put("connection_hint", 0xFF979797);
            colors.put("location_text", 0xFF666666);
            colors.put("header", 0xFF5667FB);
            colors.put("state_text_header", 0xFF666666);
            colors.put("state_text", 0xFF666666);
            colors.put("background_native", 0xFFF5F9FF);
            colors.put("background_flicker", 0xFFE2E0E0);
            colors.put("auto_select", 0xFFA3A3A4);
            colors.put("select_oval", 0xFFACACAC);
            colors.put("intro_title", 0xFF000000);
            colors.put("intro_text", 0xFF000000);
            colors.put("intro_privacy", 0xFF616161);
            colors.put("intro_privacy_text", 0xFF060606);
            colors.put("timer", 0xFFFD4163);
            colors.put("divider_view", 0xFF5563FE);
            colors.put("button_background", 0xFFF6F6F6);
            colors.put("button_ring_background1", 0x51000000);
            colors.put("button_ring_background2", 0x94000000);
            colors.put("button_ring_connected", 0xFF00E676);
            colors.put("button_text", 0xFF000000);
            colors.put("button_limited", 0x00000000);
            colors.put("button_stroke", 0xFFECF0F1);
            colors.put("request_time_close", 0xFF000000);
            colors.put("request_time_spin_text", 0xFFECF0F1);
            colors.put("request_time_divider", 0xFFFF8A00);
            colors.put("favorite_stroke", 0xFFA2A1FF);
            colors.put("server_fav_fill", 0xFF8E8CFF);
            colors.put("button_pressed", 0xFF8E98FF);
            colors.put("button_pressed2", 0xFFFFFFFF);
            colors.put("server_text", 0xFF666666);
            colors.put("divider", 0xFFDFDFDF);
            colors.put("divider_status", 0xFFECF0F1);
            colors.put("text_divider", 0xFFF1F1F1);
            colors.put("loading_stroke_button", 0xFFE2E2E2);
            colors.put("tabs_background", 0xFFFFFFFF);
            // Same derived value as at class load: black with alpha 15, i.e. 0x0F000000.
            colors.put("tabs_shadows", ColorUtils.setAlphaComponent(0xFF000000, 15));
            colors.put("tabs_items", 0xFF979797);
            colors.put("tab_selected_items", 0xFF6A29F4);
            colors.put("server_search_background", 0xFFECF0F1);
            colors.put("server_search_hint", 0xFF979797);
            colors.put("server_search_stroke", 0xFFCECECE);
            colors.put("server_search_text", 0xFF000000);
            colors.put("dialog_button_blue", 0xFF3097FF);
            colors.put("progress_background", 0xFFF3F3F3);
            colors.put("progress", 0xFF651FFF);
            colors.put("progress_text", 0xFF727272);
            colors.put("server_gray_background", 0xFFE9E9E9);
            colors.put("server_gray_premium", 0xFFFF7A00);
            colors.put("server_gray_stroke", 0xFFCECECE);
            colors.put("server_gray_text", 0xFF666666);
            colors.put("drawer_header", 0x00000000);
            colors.put("drawer_text", 0xFF000000);
            colors.put("drawer_name_text", 0xFF6A4DE2);
            colors.put("drawer_premium_stroke", 0xFFD1D1D1);
            colors.put("drawer_premium_background", 0xFF9B82FF);
            colors.put("drawer_premium_background_pressed", 0xFFB5A2FF);
            colors.put("drawer_background", 0xFFFFFFFF);
            colors.put("drawer_premium", 0xFFDD7F10);
            colors.put("drawer_free", 0xFF888888);
            colors.put("premium_invitations_background", 0xFFFFFFFF);
            colors.put("premium_invitations_stroke", 0xFFBDBDBD);
            colors.put("premium_invitations", 0xFF000000);
            colors.put("premium_plan_price", 0xFF6F6F6F);
            colors.put("premium_plan_background", 0xFFD2D9FF);
            colors.put("premium_plan_invite", 0xFF0057FF);
            colors.put("premium_plan_month", 0xFF8F00FF);
            colors.put("premium_share_helper", 0xFF404040);
            colors.put("premium_share_text", 0xFFFFFFFF);
            colors.put("dialog_background", 0xFFFFFFFF);
            colors.put("dialog_stroke", 0xFFBDBDBD);
            colors.put("dialog_title", 0xFF2C2C2C);
            colors.put("dialog_lang_title", 0xFF666666);
            colors.put("dialog_message", 0xFF565656);
            colors.put("dialog_positive_text", 0xFF00AB11);
            colors.put("dialog_negative_text", 0xFFF84343);
            colors.put("dialog_edit_stroke", 0xFFDCDCDC);
            colors.put("dialog_button_background", 0xFFE7E7E7);
            colors.put("dialog_route_apply_background", 0xFF7393FF);
            colors.put("dialog_route_stroke", 0xFF6F8FFB);
            colors.put("dialog_route_apply_text", 0xFFFFFFFF);
            colors.put("dialog_route_cancel_text", 0xFF535353);
            colors.put("dialog_about_background", 0xFF8D70FF);
            colors.put("dialog_about_divider", 0xFFFFFFFF);
            colors.put("dialog_about_link", 0xFF87FFE9);
            colors.put("dialog_by_google_translated", 0xFF9B9B9B);
            colors.put("dialog_about_version", 0xFFE2E2E2);
            colors.put("hint_text", 0xFFFFFFFF);
            colors.put("message_background", 0xFFFFECE0);
            colors.put("hint_background", 0xFF373737);
            colors.put("message_stroke", 0xFFFFA462);
            colors.put("message_text", 0xFF666666);
            colors.put("message_setting_text", 0xFF7683FF);
            colors.put("message_setting_text_selector", 0xFFBBDDFF);
        } else {
            new LinearGradient(0, 0, UiUtils.displaySize.x, 0, new int[] {0x00000000, 0xFFFFFFFF, 0x00000000}, null, Shader.TileMode.CLAMP);
            // Night navigation bar from this path is 0xFF2B2B2B, against 0xFF373737 written at
            // class load.
            colors.put("navigationBar", 0xFF2B2B2B);
            colors.put("background_1", 0xFF212121);
            colors.put("background_2", 0xFF212121);
            colors.put("main_text", 0xFFFFFFFF);
            colors.put("premium_title", 0xFF854EF9);
            colors.put("actionbar_title", 0xFFFFFFFF);
            colors.put("setting_text_helper", 0xFF9E9E9E);
            colors.put("setting_background", 0xFF2B2B2B);
            colors.put("connection_hint", 0xFF979797);
            colors.put("location_text", 0xFFECF0F1);
            colors.put("header", 0xFF7683FF);
            colors.put("state_text_header", 0xFFFFFFFF);
            colors.put("state_text", 0xFFCDCDCD);
            colors.put("background_native", 0xFF202020);
            colors.put("background_flicker", 0xFF505050);
            colors.put("auto_select", 0xFFFFFFFF);
            colors.put("select_oval", 0xFFFFFFFF);
            colors.put("intro_title", 0xFFDEDEDE);
            colors.put("intro_text", 0xFFFFFFFF);
            colors.put("intro_privacy", 0xFFAFAFAF);
            colors.put("intro_privacy_text", 0xFF50B1F8);
            colors.put("timer", 0xFFFD4163);
            colors.put("divider_view", 0xFFFFFFFF);
            colors.put("button_background", 0xFF2B2B2B);
            colors.put("button_ring_background1", 0xFFFFFFFF);
            colors.put("button_ring_background2", 0xFFFFFFFF);
            colors.put("button_ring_connected", 0xFF00E676);
            colors.put("button_text", 0xFFFFFFFF);
            colors.put("button_limited", 0xFF646464);
            colors.put("button_stroke", 0xFF363636);
            colors.put("request_time_close", 0xFFFFFFFF);
            colors.put("request_time_spin_text", 0xFF404040);
            colors.put("request_time_divider", 0xFFFF8A00);
            colors.put("favorite_stroke", 0xFF616060);
            colors.put("server_fav_fill", 0xFFEE8913);
            colors.put("button_pressed", 0xFF999999);
            colors.put("button_pressed2", 0xFFFFFFFF);
            colors.put("server_text", 0xFFF1F1F1);
            colors.put("divider", 0xFF5B5B5B);
            colors.put("divider_status", 0xFF3D3C3C);
            colors.put("text_divider", 0xFF363636);
            colors.put("loading_stroke_button", 0xFF282828);
            colors.put("tabs_background", 0xFF252525);
            colors.put("tabs_shadows", 0xFF303030);
            colors.put("tabs_items", 0xFF9D9D9D);
            colors.put("tab_selected_items", 0xFF9060F8);
            colors.put("dialog_button_blue", 0xFF3097FF);
            colors.put("progress_background", 0xFF4E4E4E);
            colors.put("progress", 0xFF9741EC);
            colors.put("progress_text", 0xFF9E9E9E);
            colors.put("server_search_background", 0xFF282828);
            colors.put("server_search_hint", 0xFFAFAFAF);
            colors.put("server_search_stroke", 0xFF525252);
            colors.put("server_search_text", 0xFFFFFFFF);
            colors.put("server_gray_background", 0xFF282828);
            colors.put("server_gray_premium", 0xFFEE8913);
            colors.put("server_gray_stroke", 0xFF525252);
            colors.put("server_gray_text", 0xFFAFAFAF);
            colors.put("drawer_header", 0x00000000);
            colors.put("drawer_text", 0xFFFFFFFF);
            colors.put("drawer_name_text", 0xFFFFFFFF);
            colors.put("drawer_premium_stroke", 0xFF666666);
            colors.put("drawer_premium_background", 0xFF282828);
            colors.put("drawer_premium_background_pressed", 0xFF565656);
            colors.put("drawer_background", 0xFF181818);
            colors.put("drawer_premium", 0xFFDD7F10);
            colors.put("drawer_free", 0xFFAFAFAF);
            colors.put("premium_invitations_background", 0x00000000);
            colors.put("premium_invitations_stroke", 0xFFDEDEDE);
            colors.put("premium_invitations", 0xFFFFFFFF);
            colors.put("premium_plan_price", 0xFFAFAFAF);
            colors.put("premium_plan_background", 0xFF2B2B2B);
            colors.put("premium_plan_invite", 0xFF705AFF);
            colors.put("premium_plan_month", 0xFFDD7F10);
            colors.put("premium_share_helper", 0xFFC0C0C0);
            colors.put("premium_share_text", 0xFFFFFFFF);
            colors.put("dialog_background", 0xFF282828);
            colors.put("dialog_stroke", 0xFF535353);
            colors.put("dialog_title", 0xFFE3E3E3);
            colors.put("dialog_lang_title", 0xFFE3E3E3);
            colors.put("dialog_message", 0xFFAFAFAF);
            colors.put("dialog_positive_text", 0xFF26C54F);
            colors.put("dialog_negative_text", 0xFFF84343);
            colors.put("dialog_edit_stroke", 0xFF404040);
            colors.put("dialog_button_background", 0xFF3E3E3E);
            colors.put("dialog_route_apply_background", 0xFF7393FF);
            colors.put("dialog_route_stroke", 0xFF274095);
            colors.put("dialog_route_apply_text", 0xFFFFFFFF);
            colors.put("dialog_route_cancel_text", 0xFFFFFFFF);
            colors.put("dialog_about_background", 0xFF282828);
            colors.put("dialog_about_divider", 0xFFFFFFFF);
            colors.put("dialog_about_link", 0xFF705AFF);
            colors.put("dialog_by_google_translated", 0xFF525151);
            colors.put("dialog_about_version", 0xFFE3E3E3);
            colors.put("hint_text", 0xFF161616);
            colors.put("message_background", 0xFF292929);
            colors.put("hint_background", 0xFFFFFFFF);
            colors.put("message_stroke", 0xFFAC4800);
            colors.put("message_text", 0xFFC6C6C6);
            colors.put("message_setting_text", 0xFF7683FF);
            colors.put("message_setting_text_selector", 0xFF364656);
        }
        // Same mode-independent entry the initializer writes, put after the branch so either mode
        // gets it.
        colors.put("premium_helper", 0xFFFF7A19);
        // dayTheme equals day at this point, so day mode gives 0xFFE6E8FF and night 0xFF434343;
        // the existing Paint object is recolored rather than replaced.
        paint.setColor(dayTheme ? 0xFFE6E8FF : 0xFF434343);
    }

    // Looks a color up by name in the shared map and returns it as an int. For example,
    // getColor("divider") returns 0xFFDFDFDF in day mode and 0xFF5B5B5B in night mode.
    public static int getColor(String key) {
        Integer color = colors.get(key);
        // An unknown name, or a null key, gives null from the HashMap. Returning opaque red,
        // 0xFFFF0000, avoids the NullPointerException that unboxing null would throw, and leaves a
        // misspelled key visible on screen.
        if(color == null) {
            return 0xFFFF0000;
        } else {
            // Auto-unboxes the stored Integer; no null can reach this line because of the check
            // above.
            return color;
        }
    }
}
