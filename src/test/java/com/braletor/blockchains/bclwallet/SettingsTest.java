/*
 * Checks the profile tab's settings screens end to end under Robolectric: it clicks and checks
 * radio buttons on the live screens, then reads the stored preferences, the currency symbol and
 * the restart intent they produce. Each test starts from ProfileStand.start() and ends with
 * ProfileStand.stop(server). Screens the app starts are taken with next(), in the order a user
 * would reach them; the others are built directly.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.ProfileStand.next;
import static com.braletor.blockchains.bclwallet.ProfileStand.tabs;
import static com.braletor.blockchains.bclwallet.ProfileStand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.views.activities.CurrencyUnitActivity;
import com.braletor.blockchains.bclwallet.views.activities.SelectLanguageActivity;
import com.braletor.blockchains.bclwallet.views.activities.SettingsActivity;
import com.braletor.eagle.base.utils.LanguageUtils;
import com.braletor.eagle.base.utils.SharePreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.lorvoza.yologo.LauncherActivity;
import stubs.backend.BackendServer;

/**
 * The settings of the profile tab: the assets switch, the currency unit and the app's language,
 * which restarts the app's screens in it at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application context, used to read and write the same preferences the screens use.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Returned by ProfileStand.start() and handed back to ProfileStand.stop() after each test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ProfileStand.start();
    }

    @After
    public void tearDown() {
        ProfileStand.stop(server);
    }

    @Test
    public void settingsKeepTheAssetsSwitchCurrencyAndLanguage() throws Exception {
        // The tab at index 2 holds the system settings entry; the click starts SettingsActivity,
        // which next() then shows.
        tabs(2).findViewById(R.id.system_settings).performClick();
        SettingsActivity settings = next(SettingsActivity.class);
        assertEquals("1.0.1.0", text(settings.getWindow().getDecorView(), R.id.current_version));
        assertEquals("Follow system", text(settings.getWindow().getDecorView(), R.id.current_language));
        CompoundButton assets = settings.findViewById(R.id.show_asset);
        // The switch starts on. One click must write false, and because the read below defaults to
        // true, a missing write would fail the assert.
        assertTrue(assets.isChecked());
        assets.performClick();
        assertFalse(SharePreUtil.getBoolean("set", app, "show_assets", true));

        settings.findViewById(R.id.currency_unit).performClick();
        CurrencyUnitActivity currency = next(CurrencyUnitActivity.class);
        RadioGroup units = currency.findViewById(R.id.unit_group);
        // With no unit chosen, the screen checks yen.
        assertEquals(R.id.unit_jpy, units.getCheckedRadioButtonId());
        // Checking a unit alone saves it and closes the screen; there is no confirm button.
        units.check(R.id.unit_usd);
        assertTrue(currency.isFinishing());
        assertEquals("$", CommonUtils.getExchangeMoneyUnit(app)); // the wallet's totals show it

        settings.findViewById(R.id.language).performClick();
        SelectLanguageActivity language = next(SelectLanguageActivity.class);
        ((RadioGroup) language.findViewById(R.id.language_group)).check(R.id.chinese);
        // Picking Chinese closes the language screen and restarts the app.
        assertTrue(language.isFinishing());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK drops every screen opened before the restart, so the app
        // rebuilds in the new language.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // A freshly built settings screen stands for the one shown after the restart; it reads the
        // stored language and the switch anew.
        SettingsActivity again = ProfileStand.show(Robolectric.buildActivity(SettingsActivity.class));
        assertEquals("中文", text(again.getWindow().getDecorView(), R.id.current_language));
        // The first child of the language row is its title. Its text changes too, so the whole
        // screen's strings follow the choice, not only the value.
        assertEquals("语言", ((TextView) ((ViewGroup) again.findViewById(R.id.language)).getChildAt(0)).getText().toString());
        // The switch turned off before the restart stays off.
        assertFalse(((CompoundButton) again.findViewById(R.id.show_asset)).isChecked());
    }

    @Test
    public void autoLanguageDropsTheChoiceAndAnUnknownUnitShowsYen() throws Exception {
        // Stores Japanese and a unit key with no matching button before any screen is built, so
        // both screens start from these values.
        LanguageUtils.setAppLanguage(app, "ja");
        SharePreUtil.putString("sp-bclwallet", app, "currency_unit", "currency_unit_eur");
        SelectLanguageActivity language = ProfileStand.show(Robolectric.buildActivity(SelectLanguageActivity.class));
        RadioGroup group = language.findViewById(R.id.language_group);
        // The stored "ja" checks the Japanese button.
        assertEquals(R.id.japanese, group.getCheckedRadioButtonId());
        group.check(R.id.auto);
        // Choosing auto clears the stored language instead of storing a code, and the app still
        // restarts through LauncherActivity.
        assertEquals("", LanguageUtils.getStoredLanguage(app));
        assertEquals(LauncherActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        CurrencyUnitActivity currency = ProfileStand.show(Robolectric.buildActivity(CurrencyUnitActivity.class));
        // "currency_unit_eur" matches no button, so the screen falls back to yen.
        assertEquals(R.id.unit_jpy, ((RadioGroup) currency.findViewById(R.id.unit_group)).getCheckedRadioButtonId());
        assertFalse(currency.isFinishing()); // showing the saved unit neither saves nor closes
        // The symbol follows the same fallback.
        assertEquals("¥", CommonUtils.getExchangeMoneyUnit(app));
    }
}
