/*
 * Robolectric tests of the wallet tab against a node and a backend that start once for the class,
 * with each test beginning from a fresh app and closing its screens afterwards. One test puts a
 * named wallet with a balance in place and checks that the tab shows the coin panel, the name and
 * the balance. The balance comes from the node after the tab is already showing, so the test polls
 * for it. The other test runs with no wallet and checks that the empty panel and three action
 * buttons all open the wallet list screen, with no dialog left behind.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.WalletStand.await;
import static com.braletor.blockchains.bclwallet.WalletStand.click;
import static com.braletor.blockchains.bclwallet.WalletStand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.braletor.tools.webthreej.function.ui.ManageWalletListActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    /**
     * The node and backend are shared by both tests, so they start once here and are stopped only
     * in stop().
     */
    @BeforeClass
    public static void startNodeAndBackend() throws Exception {
        WalletStand.startNodeAndBackend();
    }

    @AfterClass
    public static void stop() throws Exception {
        WalletStand.stopNodeAndBackend();
    }

    /**
     * Each test needs its own app state, so the wallet created by the first test cannot show up in
     * the second.
     */
    @Before
    public void freshApp() throws Exception {
        WalletStand.freshApp();
    }

    @After
    public void closeScreens() {
        WalletStand.closeScreens();
    }

    @Test
    public void theWalletTabShowsTheCurrentWalletWithItsBalanceOnTheNode() throws Exception {
        // The wallet's balance is given as 2.5, which the tab must render below with four decimals
        // and the unit.
        WalletStand.wallet("Alice", "1234", "2.5");
        Activity home = WalletStand.walletTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.coin_info).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.no_coin).getVisibility());
        assertEquals("Alice", text(home, R.id.tvName));
        // The balance text fills in only after the node answers, so it is awaited rather than
        // asserted at once.
        await(() -> text(home, R.id.tvNumber).equals("2.5000 BCL"));
    }

    @Test
    public void withoutAWalletTheTabAndItsButtonsLeadToCreatingOrImportingOne() throws Exception {
        // granted up front: the tabs' own Bluetooth and map requests, which no one answers here, show no dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Activity home = WalletStand.walletTab();
        assertEquals(View.GONE, home.findViewById(R.id.coin_info).getVisibility());
        // The empty panel must open the wallet list in create mode, which is what the is_create
        // extra being true confirms below.
        click(home, R.id.no_coin);
        Intent wallets = WalletStand.nextIntent();
        assertEquals(ManageWalletListActivity.class.getName(), wallets.getComponent().getClassName());
        assertTrue(wallets.getBooleanExtra("is_create", false));
        // records, transfer and receive ask for a wallet first (checkHasWallet)
        for (int button : new int[]{R.id.llTransaction, R.id.llReceive, R.id.collect}) {
            click(home, button);
            assertEquals(ManageWalletListActivity.class.getName(), WalletStand.nextIntent().getComponent().getClassName());
        }
        // The permissions granted at the start are what keep this null; without them a tab's own
        // request would leave a dialog showing.
        assertEquals(null, WalletStand.dialog());
    }
}
