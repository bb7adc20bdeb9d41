/*
 * Drives the wallet screens and Web3jUtils end to end under Robolectric, against a local Ganache
 * node and a stub backend that start once for the class and are shared by every test. Before each
 * test, the app's environment is pointed at the backend's port and the wallet owner is set, so the
 * module can ask the backend for the node URL. Screens are chained by taking the intent each one
 * started and building the next activity from it. await pumps the main looper until background
 * work such as scrypt or the node has answered. Tests read the first entry of WalletStorage as the
 * wallet they just made.
 */
package com.braletor.tools.webthreej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.http.env.Env;
import com.braletor.eagle.base.http.env.EnvManager;
import com.braletor.eagle.base.module.ModuleContainer;
import com.braletor.tools.webthreej.contract.PropertyManageServiceContractWrapper;
import com.braletor.tools.webthreej.entity.KeyStoreBean;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.BlockChainWalletConstants;
import com.braletor.tools.webthreej.function.SelectGenerateWalletWayActivity;
import com.braletor.tools.webthreej.function.ui.ConfirmMnemonicWordActivity;
import com.braletor.tools.webthreej.function.ui.CreateWalletActivity;
import com.braletor.tools.webthreej.function.ui.ExportKeystoreActivity;
import com.braletor.tools.webthreej.function.ui.ExportMnemonicWordActivity;
import com.braletor.tools.webthreej.function.ui.ExportPrivateKeyActivity;
import com.braletor.tools.webthreej.function.ui.ImportWalletActivity;
import com.braletor.tools.webthreej.function.ui.InputPasswordActivity;
import com.braletor.tools.webthreej.function.ui.ManageWalletListActivity;
import com.braletor.tools.webthreej.function.ui.ModifyPasswordActivity;
import com.braletor.tools.webthreej.function.ui.ProtocolActivity;
import com.braletor.tools.webthreej.function.ui.RecoverWalletActivity;
import com.braletor.tools.webthreej.function.ui.WalletDetailActivity;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;
import com.braletor.tools.webthreej.util.KeyStoreUtils;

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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.web3j.crypto.Bip39Wallet;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.crypto.WalletUtils;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.utils.Numeric;

import stubs.backend.BackendServer;
import stubs.backend.WebThreeJHandlers;
import stubs.ethereum.Ganache;

@RunWith(RobolectricTestRunner.class)
public class WalletToolsTest {

    private static final String OWNER = "5bf26ff9494c6e27ae0795fa"; // the owner the module opens the list for
    // ganache's deterministic accounts (1000 ether each)
    private static final String KEY0 = "0x4f3edf983ac636a65a842ce7c78d9aa706d3b113bce9c46f30d7d21715b23b1d";
    /**
     * The address of KEY0: importing KEY0 keeps a key named by this address, and signatures made
     * with KEY0 recover to it.
     */
    private static final String ADDRESS0 = "0x90f8bf6a479f320ead074411a4b0e7944ea8c9c1";
    /**
     * No key is ever imported for this account, so signing from it fails.
     */
    private static final String ADDRESS1 = "0xffcf8fdee72ac11b5c542428b35eef5769c409f0";
    /**
     * With the PIN 111111, these twelve words give the address asserted in the restore test.
     */
    private static final String WORDS = "myth like bonus scare over problem client lizard pioneer submit female collect";

    private static Ganache node;
    private static BackendServer backend;

    @BeforeClass
    public static void startNodeAndBackend() throws Exception {
        // Both servers are given port 0 and run on whatever port they get, which the tests read
        // back through url() and port(); useNode makes the backend hand out this node's URL.
        node = Ganache.start(0);
        backend = new BackendServer();
        backend.start(0);
        WebThreeJHandlers.useNode(backend, node.url());
    }

    @AfterClass
    public static void stop() throws Exception {
        backend.stop();
        node.stop();
    }

    @Before
    public void pointTheAppAtTheBackend() {
        // The backend's port differs from run to run, so the environment is rebuilt before every
        // test. The node-URL test switches environment the same way, with setCurrentEnv followed
        // by resolveEnv.
        EnvManager.getInstance().setCurrentEnv(new Env("custom", "http://127.0.0.1:" + backend.port() + "/", "", null, true));
        EnvManager.resolveEnv(null);
        WalletStorage.setWalletOwnerId(OWNER);
    }

    /** Runs the main looper until done holds; background work (scrypt, servers, the node) answers there. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each idle, so a condition that already holds returns at
        // once without running the looper. Otherwise the loop idles, sleeps 10 ms and fails once
        // 20 s have passed.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 20 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen from started (waiting for it), created as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from that exact intent carries its extras over, and setup runs the lifecycle
        // through to resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs what the click posted before the caller checks the screen. menu does not do this,
        // so callers of menu wait with await or next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The header bar's right menu (Save / Confirm). */
    private static void menu(Activity screen) {
        ((ViewGroup) screen.findViewById(com.braletor.eagle.base.R.id.toolbar_menu_container)).getChildAt(0).performClick();
    }

    /** The wallet list as the module's button opens it. */
    private static ManageWalletListActivity list() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.getInstance().navigateTo(host, "/webthreej/webthreejnativemodule", null, -1);
        // The host navigates to the module's route; the ModuleContainer is built from the intent
        // that started, and its test button opens the list.
        ModuleContainer module = Robolectric.buildActivity(ModuleContainer.class, shadowOf(host).getNextStartedActivity()).setup().get();
        click(module, R.id.test);
        return next(module, ManageWalletListActivity.class);
    }

    /** A main wallet made as the create screen makes one, still holding its mnemonic. */
    private static WalletModel wallet(String name, String pin) {
        // The keystore is written into KEYSTORE_PATH under the PIN and reopened with it to learn
        // the address. The mnemonic stays on the model, so the detail screen offers the words for
        // backup.
        Bip39Wallet made = Web3jUtils.createBip39Account(BlockChainWalletConstants.KEYSTORE_PATH, pin);
        String address = Web3jUtils.loadWallet(path(made.getFilename()), pin).getAddress();
        WalletModel wallet = new WalletModel(name, address, made.getFilename(), made.getMnemonic(), BlockChainWalletConstants.WALLET_TYPE_MAIN);
        WalletStorage.addWallet(wallet);
        return wallet;
    }

    private static String path(String fileName) {
        return BlockChainWalletConstants.KEYSTORE_PATH + "/" + fileName;
    }

    private static WalletDetailActivity detail(WalletModel wallet) {
        return Robolectric.buildActivity(WalletDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WalletDetailActivity.class).putExtra("wallet", wallet).putExtra("from_manage", true)).setup().get();
    }

    /** Taps that row of the detail screen and gives the PIN on the screen it opens; returns that screen. */
    private static InputPasswordActivity pin(Activity detail, int row, String pin) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the rows drop taps in quick succession
        click(detail, row);
        InputPasswordActivity input = next(detail, InputPasswordActivity.class);
        type(input, R.id.password, pin);
        // menu submits without idling, so the PIN check may still be pending when this returns;
        // callers wait for the next screen or for a toast.
        menu(input);
        return input;
    }

    @Test
    public void theListShowsTheStoredWalletsAndOpensOne() throws Exception {
        // Two entries: a main wallet with a keystore file name, and a watch wallet with neither a
        // file nor a mnemonic.
        WalletStorage.saveAllWallets(Arrays.asList(
                new WalletModel("Alice", "0x1111111111111111111111111111111111111111", "a.json", null, BlockChainWalletConstants.WALLET_TYPE_MAIN),
                new WalletModel("Watch", "0x2222222222222222222222222222222222222222", null, null, BlockChainWalletConstants.WALLET_TYPE_WATCH)));
        ManageWalletListActivity list = list();
        RecyclerView rows = list.findViewById(R.id.wallet_list);
        View root = list.getWindow().getDecorView();
        // Measuring and laying out the window at 480×800 makes the RecyclerView bind its rows;
        // without a layout, findViewHolderForAdapterPosition gives null.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertEquals(2, rows.getAdapter().getItemCount());
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        // The watch wallet's row shows its stored name "Watch" as "Watch wallet".
        assertEquals("Watch wallet", ((TextView) second.findViewById(R.id.wallet_name)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.create_wallet).getVisibility()); // 2 of at most 4
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        WalletDetailActivity detail = next(list, WalletDetailActivity.class);
        assertEquals("Alice", text(detail, com.braletor.eagle.base.R.id.toolbar_title));
        assertEquals("0x1111111111111111111111111111111111111111", text(detail, R.id.tvDsc));
        // This address holds nothing on the node, so once the node answers the balance shown is
        // 0ETH.
        await(() -> text(detail, R.id.amount).equals("0ETH")); // its balance on the node
    }

    @Test
    public void aWalletCreatedWithAPinHasItsMnemonicBackedUpAndConfirmed() throws Exception {
        ManageWalletListActivity list = list();
        click(list, R.id.create_wallet);
        SelectGenerateWalletWayActivity way = next(list, SelectGenerateWalletWayActivity.class);
        click(way, R.id.create_wallet);
        ProtocolActivity terms = next(way, ProtocolActivity.class);
        click(terms, R.id.agree);
        click(terms, R.id.next_step);
        CreateWalletActivity create = next(terms, CreateWalletActivity.class);
        type(create, R.id.wallet_name, "Alice");
        type(create, R.id.password, "1234");
        type(create, R.id.password_confirm, "1234");
        click(create, R.id.create);
        ExportMnemonicWordActivity words = next(create, ExportMnemonicWordActivity.class);
        String[] shown = new String[12];
        for (int i = 0; i < 12; i++) {
            // The twelve words are read from the views tx_1 to tx_12, looked up by name, and must
            // equal the stored mnemonic joined with single spaces.
            shown[i] = text(words, words.getResources().getIdentifier("tx_" + (i + 1), "id", words.getPackageName()));
        }
        WalletModel stored = WalletStorage.getWalletList().get(0);
        assertEquals(String.join(" ", shown), stored.getMnemonics());
        // The new keystore opens with the PIN, and the new wallet has become the current one.
        assertEquals(stored.getAddress(), Web3jUtils.loadWallet(path(stored.getFileName()), "1234").getAddress());
        assertEquals(stored.getAddress(), WalletStorage.getCurrentWallet().getAddress());

        click(words, R.id.next_step);
        ConfirmMnemonicWordActivity confirm = next(words, ConfirmMnemonicWordActivity.class);
        // Words 1, 4 and 7 are asked for, which are indexes 0, 3 and 6 of the shown words.
        type(confirm, R.id.first_word, shown[0]);
        type(confirm, R.id.fourth_word, shown[3]);
        type(confirm, R.id.seventh_word, shown[6]);
        click(confirm, R.id.confirm);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode()); // the flow began at the list
        // Robolectric does not pass the result back by itself, so the OK is handed to the words
        // screen here. After that, both screens finish and the mnemonic is gone from the list and
        // from the current wallet.
        shadowOf(words).receiveResult(confirm.getIntent(), Activity.RESULT_OK, null);
        assertTrue(words.isFinishing());
        assertNull(WalletStorage.getWalletList().get(0).getMnemonics());
        assertNull(WalletStorage.getCurrentWallet().getMnemonics());
    }

    @Test
    public void aWalletIsRestoredFromItsMnemonicWords() throws Exception {
        RecoverWalletActivity recover = Robolectric.buildActivity(RecoverWalletActivity.class).setup().get();
        String[] words = WORDS.split(" ");
        for (int i = 0; i < 12; i++) {
            type(recover, recover.getResources().getIdentifier("tx_" + (i + 1), "id", recover.getPackageName()), words[i]);
        }
        click(recover, R.id.next_step);
        CreateWalletActivity create = next(recover, CreateWalletActivity.class);
        type(create, R.id.wallet_name, "Bob");
        type(create, R.id.password, "111111");
        type(create, R.id.password_confirm, "111111");
        click(create, R.id.create);
        await(create::isFinishing);
        WalletModel bob = WalletStorage.getWalletList().get(0);
        // the words with the PIN as BIP39 passphrase give the key (web3j's Bip39 wallets)
        assertEquals("0x9ddd5032a7ce4b17b4e77ef4bc4f2f2ba3686c85", bob.getAddress());
        assertEquals(BlockChainWalletConstants.WALLET_TYPE_MAIN, bob.getType());
        assertNull(bob.getMnemonics()); // nothing left to back up

        // the same words again: refused, and no second keystore file is left behind
        int files = new File(BlockChainWalletConstants.KEYSTORE_PATH).list().length;
        // Reusing the first create screen's intent brings the same words back.
        CreateWalletActivity again = Robolectric.buildActivity(CreateWalletActivity.class, create.getIntent()).setup().get();
        type(again, R.id.wallet_name, "Bob 2");
        type(again, R.id.password, "111111");
        type(again, R.id.password_confirm, "111111");
        click(again, R.id.create);
        await(() -> ShadowToast.showedToast("This wallet is already in the list"));
        assertEquals(files, new File(BlockChainWalletConstants.KEYSTORE_PATH).list().length);
        assertEquals(1, WalletStorage.getWalletList().size());
    }

    @Test
    public void aKeystoreIsImportedWithItsPasswordUnderANewPin() throws Exception {
        // Writes a light-scrypt keystore (the false argument) under a password ending in a space,
        // into the cache dir rather than KEYSTORE_PATH.
        String file = WalletUtils.generateWalletFile("old-pass ", Keys.createEcKeyPair(), RuntimeEnvironment.getApplication().getCacheDir(), false);
        String keystore = new String(java.nio.file.Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), file).toPath()));
        // The wallet file holds the address without 0x, so the prefix is added.
        String address = "0x" + Web3jUtils.getWalletFileFromKeyStore(keystore).getAddress();

        ImportWalletActivity importer = Robolectric.buildActivity(ImportWalletActivity.class).setup().get();
        type(importer, R.id.etKeyStore, keystore);
        type(importer, R.id.etPwd, "wrong");
        click(importer, R.id.tvConfirm);
        await(() -> ShadowToast.showedToast("Wrong PIN"));
        // JSON text missing its closing brace, sent while the wrong password is still typed.
        type(importer, R.id.etKeyStore, "{\"not\": \"a keystore\"");
        click(importer, R.id.tvConfirm);
        await(() -> ShadowToast.showedToast("This is not a keystore"));

        type(importer, R.id.etKeyStore, keystore);
        type(importer, R.id.etPwd, "old-pass "); // typed as set, its trailing space too
        click(importer, R.id.tvConfirm);
        CreateWalletActivity create = next(importer, CreateWalletActivity.class);
        type(create, R.id.wallet_name, "Carol");
        type(create, R.id.password, "5678");
        type(create, R.id.password_confirm, "5678");
        click(create, R.id.create);
        await(create::isFinishing);
        WalletModel carol = WalletStorage.getWalletList().get(0);
        assertEquals(address, carol.getAddress());
        assertNull(carol.getType()); // an imported wallet
        // The imported key is written again under the new PIN 5678, and that file opens to the
        // same address.
        assertEquals(address, Web3jUtils.loadWallet(path(carol.getFileName()), "5678").getAddress());
    }

    @Test
    public void aPrivateKeyIsImportedOnceAndSignsTransfersFromItsAddress() throws Exception {
        Web3jUtils.importPrivateKey(KEY0);
        // A second import of the same key adds no entry.
        Web3jUtils.importPrivateKey(KEY0);
        List<KeyStoreBean> kept = Web3jUtils.getKeyStoreList();
        assertEquals(1, kept.size());
        // The kept key is named by its address in lower case, without 0x.
        assertEquals(Numeric.cleanHexPrefix(ADDRESS0), kept.get(0).getName());
        // The arguments are from, to, nonce 7, gas price, gas limit and value 5 wei, matching the
        // signTransaction call below. The from address has upper-case hex digits after 0x, and the
        // kept key is still found.
        String signed = KeyStoreUtils.signedTransactionData(ADDRESS0.toUpperCase().replace("0X", "0x"), ADDRESS1, "7", "20000000000", "21000", "5");
        assertEquals(Web3jUtils.signTransaction(BigInteger.valueOf(7), new BigInteger("20000000000"), BigInteger.valueOf(21000),
                ADDRESS1, BigInteger.valueOf(5), Credentials.create(KEY0)), signed);
        try {
            KeyStoreUtils.signedTransactionData(ADDRESS1, ADDRESS0, "0", "1", "21000", "1");
            fail("no key is kept for " + ADDRESS1);
        } catch (FileNotFoundException expected) {
            // signing needs the kept key
        }
    }

    @Test
    public void theKeystorePrivateKeyAndMnemonicAreExportedBehindThePin() throws Exception {
        WalletModel dave = wallet("Dave", "4321");
        WalletDetailActivity detail = detail(dave);

        // A wrong PIN only shows a toast; no export screen starts.
        InputPasswordActivity wrong = pin(detail, R.id.export_keystore, "0000");
        await(() -> ShadowToast.showedToast("Wrong PIN"));
        assertNull(shadowOf(wrong).peekNextStartedActivity());

        ExportKeystoreActivity keystore = next(pin(detail, R.id.export_keystore, "4321"), ExportKeystoreActivity.class);
        // The export screen shows the keystore file's content exactly.
        assertEquals(Web3jUtils.loadKeystoreContent(path(dave.getFileName())), text(keystore, R.id.keystore));

        ExportPrivateKeyActivity key = next(pin(detail, R.id.export_private_key, "4321"), ExportPrivateKeyActivity.class);
        String shown = text(key, R.id.private_key);
        // The shown key is checked by the address it gives, not by its text.
        assertEquals(dave.getAddress(), Credentials.create(shown).getAddress());
        click(key, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) key.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String zeroTop = "0x00" + KEY0.substring(4); // a key whose top byte is zero keeps all 64 digits
        // KEY0 with its first byte replaced by 00; its keystore is written under 4321, and the
        // returned file name goes on the model.
        WalletModel low = new WalletModel("Low", Credentials.create(zeroTop).getAddress(),
                Web3jUtils.createWalletWithNewPwd(BlockChainWalletConstants.KEYSTORE_PATH, Credentials.create(zeroTop), "4321"), null, null);
        WalletStorage.addWallet(low);
        // The export must show the key with its leading zeros, identical to the text it was made
        // from.
        assertEquals(zeroTop, text(next(pin(detail(low), R.id.export_private_key, "4321"), ExportPrivateKeyActivity.class), R.id.private_key));

        // The backup row is shown because Dave's model still holds its mnemonic.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.save_mnemonic_words).getVisibility());
        ExportMnemonicWordActivity words = next(pin(detail, R.id.save_mnemonic_words, "4321"), ExportMnemonicWordActivity.class);
        assertEquals(dave.getMnemonics().split(" ")[6], text(words, R.id.tx_7));
        click(words, R.id.next_step);
        Intent confirm = shadowOf(words).getNextStartedActivity();
        assertTrue(confirm.getBooleanExtra("from_manage", false)); // the confirmation goes back to the list
        // With a default of true, this passes only when from_create is present and false.
        assertTrue(!confirm.getBooleanExtra("from_create", true));
    }

    @Test
    public void thePinIsChangedTheWalletRenamedAndDeletedWithTheBackendTold() throws Exception {
        WalletModel erin = wallet("Erin", "1111");
        erin.setMnemonics(null);
        WalletStorage.updateWallet(erin);
        // Kept to check that the PIN change removes the old keystore file.
        String oldFile = erin.getFileName();
        WalletDetailActivity detail = detail(erin);

        click(detail, R.id.modify_pwd);
        ModifyPasswordActivity change = next(detail, ModifyPasswordActivity.class);
        type(change, R.id.current_password, "1111");
        type(change, R.id.new_password, "2222");
        type(change, R.id.confirm_password, "2222");
        menu(change);
        await(change::isFinishing);
        // The PIN change writes a new keystore under 2222 and stores its new file name on the
        // wallet.
        WalletModel changed = WalletStorage.getWalletList().get(0);
        assertTrue(!new File(path(oldFile)).exists());
        assertEquals(erin.getAddress(), Web3jUtils.loadWallet(path(changed.getFileName()), "2222").getAddress());

        detail = detail(changed);
        type(detail, R.id.wallet_name, "Erin's");
        menu(detail);
        // The name is saved by the detail screen's header menu and is read back without any wait.
        assertEquals("Erin's", WalletStorage.getWalletList().get(0).getWalletName());

        // no current wallet is stored: the delete still goes through
        detail = detail(WalletStorage.getWalletList().get(0));
        assertNull(WalletStorage.getCurrentWallet());
        // 2222, because the PIN was changed above.
        InputPasswordActivity delete = pin(detail, R.id.delete_wallet, "2222");
        await(delete::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        assertTrue(WalletStorage.getWalletList().isEmpty());
        // The last request the backend received reports the deletion; its body carries the address
        // and "type":1.
        BackendServer.Recorded told = backend.requests().get(backend.requests().size() - 1);
        assertEquals("/bacs/walletapi/setWalletAddress", told.path);
        assertTrue(told.body.contains(erin.getAddress()) && told.body.contains("\"type\":1"));
    }

    @Test
    public void aWalletTheBackendRefusesToDropStaysInTheList() throws Exception {
        // An address too short to be valid, with a keystore name that matches no file.
        WalletModel bad = new WalletModel("Bad", "0x1234", "none.json", null, BlockChainWalletConstants.WALLET_TYPE_MAIN);
        WalletModel frank = wallet("Frank", "9999");
        WalletStorage.saveAllWallets(Arrays.asList(frank, bad));
        // the PIN opens Frank's keystore, but the backend refuses the malformed address
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputPasswordActivity.class)
                .putExtra("wallet", new WalletModel("Bad", "0x1234", frank.getFileName(), null, null)).putExtra("wallet_operate", "delete_wallet");
        // The PIN screen is opened directly in delete mode rather than through a detail screen.
        InputPasswordActivity delete = Robolectric.buildActivity(InputPasswordActivity.class, intent).setup().get();
        type(delete, R.id.password, "9999");
        menu(delete);
        await(() -> ShadowToast.showedToast("Invalid wallet address"));
        // After the refusal, the screen stays open and both wallets remain stored.
        assertTrue(!delete.isFinishing());
        assertEquals(2, WalletStorage.getWalletList().size());
    }

    @Test
    public void aTransferIsSignedAndSentAndItsFeeEstimatedOnTheNode() throws Exception {
        WalletModel grace = wallet("Grace", "2468");
        Web3jUtils.importPrivateKey(KEY0);
        // Here the fee is the full gas limit at the gas price: 21000 × 20000000000 =
        // 420000000000000 wei.
        BigInteger fee = new Web3jUtils().findHandlingFee(0, Credentials.create(KEY0), "20000000000", "21000", grace.getAddress(), 1.5);
        assertEquals(BigInteger.valueOf(21000).multiply(new BigInteger("20000000000")), fee);
        BigInteger nonce = Web3jUtils.getTansactionNonce(0, ADDRESS0);
        // Sends 1.5 ether in wei from ADDRESS0, whose key was just imported so the transfer can be
        // signed.
        Web3jUtils.sendTrasaction(0, ADDRESS0, grace.getAddress(), "1500000000000000000", "20000000000", "21000", nonce.toString());
        // The node has taken the transfer once the sender's nonce is one higher.
        await(() -> Web3jUtils.getTansactionNonce(0, ADDRESS0).equals(nonce.add(BigInteger.ONE)));
        // Grace's address is new, so its whole balance is the 1.5 ether sent.
        assertEquals("1500000000000000000", Web3jUtils.getBalance(Web3JService.getInstance().get(0), grace.getAddress()));
        WalletDetailActivity detail = detail(grace);
        await(() -> text(detail, R.id.amount).equals("1.5ETH"));
        // The stored balance carries six decimals, while the detail screen shows 1.5ETH.
        assertEquals("1.500000", WalletStorage.getWalletBalance(grace).getAmount());
    }

    @Test
    public void aMessageIsSignedSoThatItsSignerCanBeRecovered() throws Exception {
        String data = "0x48656c6c6f";
        String signature = Web3jUtils.getSignatureRaw(data, Credentials.create(KEY0).getEcKeyPair());
        // 130 hex digits with no 0x, which is 65 bytes of r, s and v.
        assertEquals(130, signature.length());
        byte[] sig = Numeric.hexStringToByteArray(signature);
        // Recovery rebuilds what was signed: the prefix for a 32-byte message, followed by the
        // Keccak hash of the data's bytes.
        byte[] prefix = "\u0019Ethereum Signed Message:\n32".getBytes("UTF-8");
        byte[] message = Arrays.copyOf(prefix, prefix.length + 32);
        System.arraycopy(Numeric.hexStringToByteArray(Hash.sha3(data)), 0, message, prefix.length, 32);
        BigInteger signer = Sign.signedMessageToKey(message, new Sign.SignatureData(sig[64],
                Arrays.copyOfRange(sig, 0, 32), Arrays.copyOfRange(sig, 32, 64)));
        assertEquals(Numeric.cleanHexPrefix(ADDRESS0), Keys.getAddress(signer));
        String[] async = new String[1];
        // The Observable form must give the same signature text once await has pumped the looper.
        Web3jUtils.getSignature(data, Credentials.create(KEY0).getEcKeyPair()).subscribe(s -> async[0] = s);
        await(() -> async[0] != null);
        assertEquals(signature, async[0]);
    }

    @Test
    public void thePropertyContractCallsGoThroughTheContractWrapperToTheNode() throws Exception {
        Web3j web3j = Web3JService.getInstance().get(0);
        Credentials owner = Credentials.create("0x65355b5bf06603320287e3d1ded5576a308f5c21927843d565d70bdde8fe026f"); // account 1
        PropertyManageServiceContractWrapper contract = new PropertyManageServiceContractWrapper();
        contract.contractAddress = "0x" + Keys.getAddress(Keys.createEcKeyPair()); // no contract code can be had
        contract.gasPrice = new BigInteger("20000000000");
        // The gas limit is above 21000 because these transactions carry call data, which costs gas
        // beyond a plain transfer.
        contract.gasLimit = BigInteger.valueOf(100000);
        BigInteger nonce = contract.getNonce(web3j, owner);
        String hash = contract.reqRightToUse(web3j, owner, null, ADDRESS0, owner.getAddress(), 1, 2, new byte[]{9});
        String allowed = contract.allowed(web3j, owner, null, ADDRESS0, true); // its nonce counts the one before
        assertNotNull(allowed);
        // Two transactions were sent, so the nonce has moved by 2.
        assertEquals(nonce.add(BigInteger.valueOf(2)), contract.getNonce(web3j, owner));
        TransactionReceipt receipt = web3j.ethGetTransactionReceipt(hash).send().getTransactionReceipt().get();
        assertEquals(contract.contractAddress, receipt.getTo());
        // The input starts with the function selector: 0x plus the first 8 hex digits (4 bytes) of
        // the Keccak hash of the signature text.
        assertTrue(web3j.ethGetTransactionByHash(hash).send().getTransaction().get().getInput().startsWith(
                Hash.sha3String("reqRightToUse(address,address,uint256,uint256,bytes)").substring(0, 10)));
        assertNull(contract.getAddressById(web3j, "lock-7")); // the call answers nothing without a contract
        Credentials broke = Credentials.create(Keys.createEcKeyPair()); // no ether for gas
        try {
            contract.cancelRightToUse(web3j, broke, null, ADDRESS0, owner.getAddress());
            fail("the node takes no transaction its sender can't pay for");
        } catch (IOException refused) {
            // assertTransaction hands on the node's refusal instead of a hash
        }
        // The Observable form reports the same refusal through its error callback, and the message
        // names the missing funds.
        String[] failed = new String[1];
        contract.reqRightToUseObservable(web3j, broke, null, ADDRESS0, owner.getAddress(), 1, 2, new byte[0])
                .subscribe(h -> fail("no hash"), e -> failed[0] = e.getMessage());
        await(() -> failed[0] != null);
        assertTrue(failed[0], failed[0].contains("funds"));
    }

    @Test
    public void theNodeUrlIsAskedOfTheBackendOncePerEnvironment() throws Exception {
        Web3JService.getInstance().get(1);
        Web3JService.getInstance().get(1);
        // Node 1 was requested twice but the backend was asked only once, so the URL is kept after
        // the first answer.
        long asked = backend.requests().stream().filter(r -> r.path.endsWith("getIntranetEtherumUrl")).count();
        assertEquals(1, asked);
        try {
            Web3JService.getInstance().get(2);
            fail("there are two nodes");
        } catch (IllegalArgumentException expected) {
            // 0 extranet, 1 intranet
        }
        // A second backend under a new environment must be asked again, exactly once, and its node
        // must answer with a block number.
        BackendServer moved = new BackendServer();
        moved.start(0);
        try {
            WebThreeJHandlers.useNode(moved, node.url());
            EnvManager.getInstance().setCurrentEnv(new Env("custom", "http://127.0.0.1:" + moved.port() + "/", "", null, true));
            EnvManager.resolveEnv(null);
            assertNotNull(Web3JService.getInstance().get(1).ethBlockNumber().send().getBlockNumber());
            assertEquals(1, moved.requests().size());
        } finally {
            // Stopped even when an assertion fails, as the class-level backend is stopped in stop.
            moved.stop();
        }
    }
}
