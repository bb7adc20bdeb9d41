package com.braletor.blockchains.bclwallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.http.env.Env;
import com.braletor.eagle.base.http.env.EnvManager;
import com.braletor.eagle.base.module.ModuleContainer;
import com.braletor.tools.webthreej.Web3jUtils;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.BlockChainWalletConstants;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.web3j.crypto.Bip39Wallet;
import org.web3j.crypto.Credentials;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Convert;

import stubs.backend.BackendServer;
import stubs.backend.WebThreeJHandlers;
import stubs.ethereum.Ganache;

/**
 * The wallet screens' surroundings in a test: an Ethereum node (ganache) and the stand-in backend
 * that hands it out, the app pointed at them through its settings, wallets kept as the wallet
 * screens keep them, and the screens the app starts shown one after the other.
 */
final class WalletStand {
    // ganache's deterministic account 0 (1000 ether) and account 1
    static final String KEY0 = "0x4f3edf983ac636a65a842ce7c78d9aa706d3b113bce9c46f30d7d21715b23b1d";
    static final String ADDRESS1 = "0xffcf8fdee72ac11b5c542428b35eef5769c409f0";
    static final int WALLET_TAB = 3;

    static Ganache node;
    static BackendServer backend;
    private static final List<ActivityController<?>> shown = new ArrayList<>();

    private WalletStand() {
    }

    static void startNodeAndBackend() throws Exception {
        node = Ganache.start(0);
        backend = new BackendServer();
        backend.start(0);
        WebThreeJHandlers.useNode(backend, node.url());
    }

    static void stopNodeAndBackend() throws Exception {
        backend.stop();
        node.stop();
    }

    /** This test's app as a fresh start has it, pointed at the backend; no wallet kept. */
    static void freshApp() throws Exception {
        com.braletor.eagle.base.NewProcess.start(); // no subscribers or receivers of earlier tests
        com.braletor.eagle.base.NewProcess.routeFromThisApp();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "io.lorvoza.yologo.firebaseinitprovider");
        EnvManager.getInstance().setCurrentEnv(new Env("custom", "http://127.0.0.1:" + backend.port() + "/", "", null, true));
        EnvManager.resolveEnv(null);
        WalletStorage.setWalletOwnerId(null);
        MainTabModule.sCurrentTab = 0;
    }

    static void closeScreens() {
        for (ActivityController<?> c : shown) {
            c.pause().stop().destroy();
        }
        shown.clear();
    }

    /** A main wallet made and kept as the create screen does, the current one, given ether from account 0. */
    static WalletModel wallet(String name, String pin, String ether) throws Exception {
        Bip39Wallet made = Web3jUtils.createBip39Account(BlockChainWalletConstants.KEYSTORE_PATH, pin);
        String address = Web3jUtils.loadWallet(BlockChainWalletConstants.KEYSTORE_PATH + "/" + made.getFilename(), pin).getAddress();
        WalletModel wallet = new WalletModel(name, address, made.getFilename(), null, BlockChainWalletConstants.WALLET_TYPE_MAIN);
        WalletStorage.addWallet(wallet);
        WalletStorage.saveCurrentWallet(wallet);
        if (ether != null) {
            send(Credentials.create(KEY0), address, ether);
        }
        return wallet;
    }

    /** Sends ether from that key's account on the node; returns the transaction's hash once it is mined. */
    static String send(Credentials from, String to, String ether) throws Exception {
        Web3j web3j = web3j();
        BigInteger nonce = web3j.ethGetTransactionCount(from.getAddress(), DefaultBlockParameterName.LATEST).send().getTransactionCount();
        String hash = web3j.ethSendRawTransaction(Web3jUtils.signTransaction(nonce, BigInteger.valueOf(20000000000L),
                BigInteger.valueOf(21000), to, Convert.toWei(ether, Convert.Unit.ETHER).toBigInteger(), from)).send().getTransactionHash();
        for (long end = System.currentTimeMillis() + 20000; !web3j.ethGetTransactionReceipt(hash).send().getTransactionReceipt().isPresent(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("transfer not mined");
            }
        }
        return hash;
    }

    static Web3j web3j() {
        return Web3j.build(new HttpService(node.url()));
    }

    static BigInteger balance(String address) throws Exception {
        return web3j().ethGetBalance(address, DefaultBlockParameterName.LATEST).send().getBalance();
    }

    /** Runs the main looper until done holds (node, backend and scrypt answer there), at most 20 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 20 s; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The main tabs opened by their route, with the Wallet tab picked. */
    static Activity walletTab() throws InterruptedException {
        Activity host = show(Robolectric.buildActivity(Activity.class));
        ActivityStack.getInstance().navigateTo(host, "/bclwalletmodule/tab/maintabmodule", new Bundle(), -1);
        Activity home = next(ModuleContainer.class);
        ((ViewGroup) home.findViewById(R.id.tab_menu)).getChildAt(WALLET_TAB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Opens the route as the app does and shows the screen it starts, which must be of that type. */
    static <T extends Activity> T open(String route, Class<T> type) throws InterruptedException {
        ActivityStack.getInstance().navigateTo(show(Robolectric.buildActivity(Activity.class)), route, new Bundle(), -1);
        return next(type);
    }

    /** Shows the next screen the app starts, which must be of that type. */
    static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = show(Robolectric.buildActivity(type, intent));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The next screen of this app the app starts (screens of other apps are passed over). */
    static Intent nextIntent() throws InterruptedException {
        Intent[] intent = new Intent[1];
        await(() -> {
            intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return intent[0] != null && intent[0].getComponent() != null;
        });
        return intent[0];
    }

    static <T extends Activity> T show(ActivityController<T> controller) {
        shown.add(controller);
        return controller.setup().get();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
