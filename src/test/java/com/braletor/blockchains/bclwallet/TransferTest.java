/*
 * Robolectric tests that send, receive and list transfers through the wallet screens, against a
 * local Ethereum node and a backend that WalletStand starts once per class and points the app at
 * before each test. The transfer helper fills the send dialog and then its PIN dialog, qr reads a
 * QR code back out of an ImageView with ZXing, and clipboard reads the copied text. Outcomes are
 * checked on the node itself through balance, and also in the dialogs, toasts and the screens
 * started next.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.WalletStand.ADDRESS1;
import static com.braletor.blockchains.bclwallet.WalletStand.await;
import static com.braletor.blockchains.bclwallet.WalletStand.balance;
import static com.braletor.blockchains.bclwallet.WalletStand.click;
import static com.braletor.blockchains.bclwallet.WalletStand.text;
import static com.braletor.blockchains.bclwallet.WalletStand.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.views.activities.ReceiptCodeActivity;
import com.braletor.blockchains.bclwallet.views.activities.TransferDetailActivity;
import com.braletor.blockchains.bclwallet.views.activities.web3waste.TransitionRecordActivity;
import com.braletor.tools.webthreej.Web3jUtils;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.BlockChainWalletConstants;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.time.Duration;

import org.web3j.utils.Convert;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * The node and backend are shared by every test in the class, so balances on the node carry
     * over from one test to the next.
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
     * Clears earlier tests' subscribers, repoints the environment at this backend, drops the
     * wallet owner and resets the main tab to 0 before each test.
     */
    @Before
    public void freshApp() throws Exception {
        WalletStand.freshApp();
    }

    /**
     * Pauses, stops and destroys every activity controller shown during the test.
     */
    @After
    public void closeScreens() {
        WalletStand.closeScreens();
    }

    /**
     * Decimal ether to wei as an integer, e.g. "1.5" gives 1500000000000000000 and "2.45" gives
     * 2450000000000000000.
     */
    private static BigInteger wei(String ether) {
        return Convert.toWei(ether, Convert.Unit.ETHER).toBigInteger();
    }

    /** From the Wallet tab's Transfer button: the send dialog filled in, then its PIN dialog confirmed. */
    private static Dialog transfer(Activity home, String to, String amount, String pin) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the buttons drop taps in quick succession
        // The click on llReceive is what opens the send dialog.
        click(home, R.id.llReceive);
        // The latest dialog shown, per ShadowDialog.
        Dialog send = WalletStand.dialog();
        type(send, R.id.etTo, to);
        type(send, R.id.etAmount, amount);
        click(send, R.id.send_btn);
        Dialog confirm = WalletStand.dialog();
        // When the send dialog rejects its input, no new dialog opens and the latest is still the
        // send dialog, so the PIN step is skipped and the send dialog itself is returned; callers
        // test for that by comparing it with WalletStand.dialog().
        if (confirm != send) {
            type(confirm, R.id.password, pin);
            click(confirm, R.id.confirm_btn);
        }
        return confirm;
    }

    /** The text a QR code image holds. */
    private static String qr(ImageView view) throws Exception {
        // The drawable must be a BitmapDrawable, or this cast throws.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Pixels become luminance, are binarized, and then any supported barcode format is
        // decoded; ZXing throws NotFoundException if no code is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws if nothing has been copied, since there is then no primary clip.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void tokensGoToATypedAddressOnTheNodeOnceThePinIsConfirmed() throws Exception {
        // A wallet with PIN 1234, funded with 5 ether from account 0 and mined before the test
        // goes on.
        WalletModel wallet = WalletStand.wallet("Alice", "1234", "5");
        // Read first because ADDRESS1 may already hold ether sent by earlier tests on the shared
        // node.
        BigInteger before = balance(ADDRESS1);
        Activity home = WalletStand.walletTab();
        Dialog confirm = transfer(home, ADDRESS1, "1.5", "1234");
        // The success view shows only after the app's transfer is answered, which await waits for
        // by running the main looper.
        await(() -> confirm.findViewById(R.id.success_view).getVisibility() == View.VISIBLE);
        assertEquals(before.add(wei("1.5")), balance(ADDRESS1));
        // 5 - 1.5 - the fee: the node's gas estimate (21000) at the dialog's price (0.00005 BCL a gas)
        assertEquals(wei("2.45"), balance(wallet.getAddress()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // then the records show
        // The records screen is the next screen of this app to start.
        assertEquals(TransitionRecordActivity.class.getName(), WalletStand.nextIntent().getComponent().getClassName());
    }

    @Test
    public void aScannedAddressFillsTheTransferAndReceiveShowsTheWalletAddress() throws Exception {
        // A null amount leaves the wallet unfunded.
        WalletModel wallet = WalletStand.wallet("Alice", "1234", null);
        Activity home = WalletStand.walletTab();
        click(home, R.id.llSend); // scans with a request code of its own, not the share code 103
        // The scan request the click started; its result is then fed back under the "result"
        // extra.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", ADDRESS1));
        // Lets the activity's result handling run, which opens the send dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog send = WalletStand.dialog();
        assertEquals(ADDRESS1, text(send, R.id.etTo));
        // A scanned address locks the recipient field.
        assertFalse(send.findViewById(R.id.etTo).isEnabled());
        send.dismiss();

        // The collect button opens the receive dialog.
        click(home, R.id.collect);
        Dialog receive = WalletStand.dialog();
        assertEquals(wallet.getAddress(), text(receive, R.id.tvDsc));
        ImageView code = receive.findViewById(R.id.ivCode);
        // The QR image is set later, so the test waits for it before decoding.
        await(() -> code.getDrawable() != null);
        assertEquals(wallet.getAddress(), qr(code));
        click(receive, R.id.receive_btn);
        assertEquals(wallet.getAddress(), clipboard());
        click(receive, R.id.share_rl);
        Intent share = shadowOf(home).getNextStartedActivity();
        // Share goes through a chooser, so the address sits in EXTRA_TEXT of the intent wrapped in
        // EXTRA_INTENT.
        assertEquals(wallet.getAddress(), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aBadAddressAWrongPinAndTooSmallABalanceSendNothing() throws Exception {
        WalletModel wallet = WalletStand.wallet("Alice", "1234", "5");
        Activity home = WalletStand.walletTab();
        // "0x1234" is far shorter than an address, so the dialog refuses it.
        Dialog send = transfer(home, "0x1234", "1", "1234");
        // Still the send dialog: no PIN dialog was opened.
        assertEquals(send, WalletStand.dialog()); // no PIN asked
        assertEquals("Invalid wallet address", ShadowToast.getTextOfLatestToast());
        send.dismiss();

        Dialog dot = transfer(home, ADDRESS1, ".", "1234"); // no digits: no amount
        assertEquals(dot, WalletStand.dialog());
        assertEquals("Please enter the transfer amount", ShadowToast.getTextOfLatestToast());
        dot.dismiss();

        Dialog confirm = transfer(home, ADDRESS1, "1", "9999");
        // A wrong PIN opens a further dialog, an alert that has a message view.
        await(() -> WalletStand.dialog() != confirm && WalletStand.dialog().findViewById(android.R.id.message) != null);
        assertEquals("Wrong PIN", text(WalletStand.dialog(), android.R.id.message));
        // Both dialogs are closed so that the next transfer starts clean.
        WalletStand.dialog().dismiss();
        confirm.dismiss();

        Dialog confirm2 = transfer(home, ADDRESS1, "100", "1234"); // the node refuses what the balance does not cover
        await(() -> WalletStand.dialog() != confirm2 && WalletStand.dialog().findViewById(android.R.id.message) != null);
        // The node's error text reaches the alert.
        assertTrue(text(WalletStand.dialog(), android.R.id.message).contains("insufficient funds"));
        // Exactly 5 is left: a refused transaction costs no fee.
        assertEquals(wei("5"), balance(wallet.getAddress()));
    }

    @Test
    public void theRecordsListTheWalletsTransfersNewestFirstAndOpenOnesDetail() throws Exception {
        // The 5 ether from account 0 becomes the wallet's first, incoming record.
        WalletModel wallet = WalletStand.wallet("Alice", "1234", "5");
        // Sends 1 ether straight through the node with the wallet's own key and keeps the hash for
        // the detail screen.
        String sent = WalletStand.send(Web3jUtils.loadWallet(BlockChainWalletConstants.KEYSTORE_PATH + "/" + wallet.getFileName(), "1234"),
                ADDRESS1, "1");
        Activity home = WalletStand.walletTab();
        // Waits a simulated second, as transfer does, so the tab tap is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) home.findViewById(R.id.tab_menu)).getChildAt(2).performClick(); // Profile
        shadowOf(Looper.getMainLooper()).idle();
        click(home, R.id.transition_record);
        TransitionRecordActivity records = WalletStand.next(TransitionRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.transaction_list);
        await(() -> list.getAdapter().getItemCount() == 3); // a header and two transfers
        View root = records.getWindow().getDecorView();
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        // Position 0 is the header, so position 1 is the newest transfer, the 1 ether sent.
        View newest = list.findViewHolderForAdapterPosition(1).itemView;
        // Amounts show a sign for the direction and four decimals.
        assertEquals("-1.0000 bcl", ((TextView) newest.findViewById(R.id.amount)).getText().toString());
        assertEquals("+5.0000 bcl", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.amount)).getText().toString());
        newest.performClick();
        TransferDetailActivity detail = WalletStand.next(TransferDetailActivity.class);
        assertEquals(wallet.getAddress(), text(detail, R.id.sender_address));
        assertEquals(ADDRESS1, text(detail, R.id.receiver_address));
        assertEquals(sent, text(detail, R.id.trans_no));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.time).getVisibility());
        // A mined transfer shows its time and offers no cancel.
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_trans).getVisibility());
        BackendServer.Recorded asked = null;
        // Keeps the last recorded request whose path ends in getTransferRecordByAddress; if there
        // is none, asked stays null and the assertion below throws.
        for (BackendServer.Recorded r : WalletStand.backend.requests()) {
            asked = r.path.endsWith("/getTransferRecordByAddress") ? r : asked;
        }
        assertTrue(asked.body.contains(wallet.getAddress()));
    }

    @Test
    public void theReceiptCodeShowsTheWalletAddressAsTextAndQrCodeAndCopiesIt() throws Exception {
        WalletModel wallet = WalletStand.wallet("Alice", "1234", null);
        // The amount query parameter is passed through the route to the screen.
        ReceiptCodeActivity code = WalletStand.open("/bclwalletmodule/receiptcodeactivity?amount=2", ReceiptCodeActivity.class);
        assertEquals("2", text(code, R.id.etAmount));
        assertEquals(wallet.getAddress(), text(code, R.id.tvAddress));
        ImageView image = code.findViewById(R.id.ivCode);
        await(() -> image.getDrawable() != null);
        assertEquals(wallet.getAddress(), qr(image));
        // tvBtn copies the address.
        click(code, R.id.tvBtn);
        assertEquals(wallet.getAddress(), clipboard());
    }
}
