/*
 * Robolectric tests that walk the wallet creation, keystore import and mnemonic confirmation
 * screens, with the same class-wide node and backend and the same per-test reset as the transfer
 * tests. Each step asserts which activity the app starts next and shows it through
 * WalletStand.next, then types and clicks on it. The tests check results through WalletStorage's
 * current wallet, through toasts, and through the name and balance the Wallet tab shows once it is
 * opened again.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.WalletStand.await;
import static com.braletor.blockchains.bclwallet.WalletStand.click;
import static com.braletor.blockchains.bclwallet.WalletStand.next;
import static com.braletor.blockchains.bclwallet.WalletStand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.braletor.blockchains.bclwallet.views.activities.web3waste.ConfirmMnemonicWordActivity;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.SelectGenerateWalletWayActivity;
import com.braletor.tools.webthreej.function.ui.CreateWalletActivity;
import com.braletor.tools.webthreej.function.ui.ExportMnemonicWordActivity;
import com.braletor.tools.webthreej.function.ui.ImportWalletActivity;
import com.braletor.tools.webthreej.function.ui.ManageWalletListActivity;
import com.braletor.tools.webthreej.function.ui.ProtocolActivity;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import org.web3j.crypto.Credentials;
import org.web3j.crypto.WalletUtils;

@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

    @BeforeClass
    public static void startNodeAndBackend() throws Exception {
        WalletStand.startNodeAndBackend();
    }

    @AfterClass
    public static void stop() throws Exception {
        WalletStand.stopNodeAndBackend();
    }

    @Before
    public void freshApp() throws Exception {
        WalletStand.freshApp();
    }

    @After
    public void closeScreens() {
        WalletStand.closeScreens();
    }

    /**
     * WalletStand's type takes only a Dialog, so activities get their own helper here.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aWalletCreatedFromTheWalletTabIsBackedUpAndThenShownThere() throws Exception {
        Activity home = WalletStand.walletTab();
        click(home, R.id.no_coin); // the route /bclwallet/indexmodule
        ManageWalletListActivity wallets = next(ManageWalletListActivity.class);
        click(wallets, R.id.create_wallet);
        SelectGenerateWalletWayActivity way = next(SelectGenerateWalletWayActivity.class);
        // create_wallet is also the id of the button on this second screen.
        click(way, R.id.create_wallet);
        ProtocolActivity terms = next(ProtocolActivity.class);
        // The terms must be agreed before next_step moves on.
        click(terms, R.id.agree);
        click(terms, R.id.next_step);
        CreateWalletActivity create = next(CreateWalletActivity.class);
        type(create, R.id.wallet_name, "Dora");
        type(create, R.id.password, "2468");
        type(create, R.id.password_confirm, "2468");
        click(create, R.id.create);
        // The new wallet's twelve words are shown here, one per view.
        ExportMnemonicWordActivity words = next(ExportMnemonicWordActivity.class);
        String[] shown = new String[12];
        for (int i = 0; i < 12; i++) {
            // Ids tx_1 to tx_12 are looked up by name; getIdentifier returns 0 for a name it does
            // not know.
            shown[i] = text(words, words.getResources().getIdentifier("tx_" + (i + 1), "id", words.getPackageName()));
        }
        click(words, R.id.next_step);
        // This is the confirm screen from the webthreej package, not the web3waste one the last
        // test starts directly.
        Activity confirm = next(com.braletor.tools.webthreej.function.ui.ConfirmMnemonicWordActivity.class);
        // The confirm screen asks for words 1, 4 and 7, which are indexes 0, 3 and 6 here.
        type(confirm, R.id.first_word, shown[0]);
        type(confirm, R.id.fourth_word, shown[3]);
        type(confirm, R.id.seventh_word, shown[6]);
        click(confirm, R.id.confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode()); // back to the wallet list
        // Creating the wallet made it the current one.
        WalletModel dora = WalletStorage.getCurrentWallet();
        assertEquals("Dora", dora.getWalletName());
        assertNull(dora.getMnemonics()); // backed up

        Activity again = WalletStand.walletTab();
        assertEquals("Dora", text(again, R.id.tvName));
        // The balance arrives later, so the test waits; a new wallet shows zero with four
        // decimals.
        await(() -> text(again, R.id.tvNumber).equals("0.0000 BCL"));
    }

    @Test
    public void theDrawersHiddenImportRowImportsAKeystoreAsTheCurrentWallet() throws Exception {
        // KEY0 is account 0, so the imported wallet has a balance on the node.
        Credentials key = Credentials.create(WalletStand.KEY0);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export");
        dir.mkdirs();
        // Writes a keystore file encrypted under "old-pass" and reads it back as UTF-8 text; false
        // asks web3j for light scrypt parameters, which keeps decryption fast.
        String keystore = new String(Files.readAllBytes(new File(dir,
                WalletUtils.generateWalletFile("old-pass", key.getEcKeyPair(), dir, false)).toPath()), "UTF-8");
        Activity home = WalletStand.walletTab();
        for (int i = 0; i < 9; i++) { // nine quick taps show the row
            click(home, R.id.empty_view);
        }
        click(home, R.id.llImportWallet); // the route /bclwalletmodule/importwalletactivity
        ImportWalletActivity importer = next(ImportWalletActivity.class);
        // The keystore text and its password are pasted as a user would enter them.
        type(importer, R.id.etKeyStore, keystore);
        type(importer, R.id.etPwd, "old-pass");
        click(importer, R.id.tvConfirm);
        // After import the create screen asks for a new name and PIN.
        CreateWalletActivity create = next(CreateWalletActivity.class);
        type(create, R.id.wallet_name, "Eve");
        type(create, R.id.password, "1357");
        type(create, R.id.password_confirm, "1357");
        click(create, R.id.create);
        // Decryption and saving end with the create screen finishing itself, so the test waits for
        // that.
        await(create::isFinishing);
        assertEquals(key.getAddress(), WalletStorage.getCurrentWallet().getAddress());
        Activity again = WalletStand.walletTab();
        assertEquals("Eve", text(again, R.id.tvName));
        await(() -> text(again, R.id.tvNumber).equals("1000.0000 BCL")); // ganache's account 0
    }

    @Test
    public void confirmingTheMnemonicTakesTheRightWordsOnly() {
        // Twelve words in the mnemonic_words extra; word 7 is "client" and word 8 is "lizard".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmMnemonicWordActivity.class)
                .putExtra("mnemonic_words", "myth like bonus scare over problem client lizard pioneer submit female collect");
        // Built straight from an intent rather than by route.
        ConfirmMnemonicWordActivity confirm = WalletStand.show(Robolectric.buildActivity(ConfirmMnemonicWordActivity.class, intent));
        type(confirm, R.id.first_word, "myth");
        type(confirm, R.id.fourth_word, "scare");
        // "lizard" is word 8, so this entry is wrong on purpose.
        type(confirm, R.id.seventh_word, "lizard");
        click(confirm, R.id.confirm);
        assertEquals("The words do not match", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.seventh_word, "client");
        // Clears earlier toasts so that the count below covers only the second confirm.
        ShadowToast.reset();
        click(confirm, R.id.confirm);
        // No toast means the right words were accepted.
        assertTrue(ShadowToast.shownToastCount() == 0);
    }
}
