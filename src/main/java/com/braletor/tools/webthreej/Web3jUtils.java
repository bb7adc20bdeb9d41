/*
 * Static helpers around web3j for an Ethereum wallet: they create, recover and re-encrypt keystore
 * files, load credentials, sign transactions and messages, and query a node for nonces, balances
 * and gas estimates. Node calls fetch a client with Web3JService.getInstance().get(index), so the
 * caller picks the node by index. One shared static, UNIT, is written by setWalletUnitForParse and
 * read by getWalletAmountParseFromWei, so a change affects every later conversion. Many methods
 * catch failures and return null, "" or zero, but requireNonNull runs before their try blocks and
 * throws. Message signing runs data through hashAndAddPrefix, then Sign.signMessage, then joins r,
 * s and v as hex.
 */
package com.braletor.tools.webthreej;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.braletor.eagle.base.utils.IOUtils;
import com.braletor.eagle.base.utils.L;
import com.braletor.tools.webthreej.entity.KeyStoreBean;
import com.braletor.tools.webthreej.util.KeyStoreUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Type;
import org.web3j.crypto.Bip39Wallet;
import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.Sign;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.crypto.Wallet;
import org.web3j.crypto.WalletFile;
import org.web3j.crypto.WalletUtils;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.Response;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.EthEstimateGas;
import org.web3j.protocol.core.methods.response.EthGetBalance;
import org.web3j.protocol.core.methods.response.EthGetTransactionCount;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.utils.Convert;
import org.web3j.utils.Numeric;

public class Web3jUtils {

    /**
     * Divisor for turning raw integer amounts into display units; it starts at 10^18 and is
     * process-wide mutable state.
     */
    private static BigDecimal UNIT=BigDecimal.TEN.pow(18);

    /**
     * A decimals value of 0 or below is ignored and the previous unit stays; for example, 6 makes
     * UNIT 1,000,000 until the next call.
     */
    public static void setWalletUnitForParse(int decimals){

        if(decimals>0)
            UNIT=BigDecimal.TEN.pow(decimals);
    }

    public static BigDecimal getWalletParseUnit(){

        return UNIT;
    }

    /**
     * The amount is parsed as a double and divided by UNIT in double arithmetic. For example,
     * "1500000000000000000" with the default unit gives 1.5, and scale 4 gives 1.5000 (half-up). A
     * scale of 0 or below leaves the BigDecimal built from the double unrounded. An empty, null or
     * non-numeric amount yields 0.
     */
    public static BigDecimal getWalletAmountParseFromWei(String amount,int scale){

        BigDecimal amountB;
        try {
            if(!TextUtils.isEmpty(amount)){
                amountB=new BigDecimal(Double.parseDouble(amount)/UNIT.doubleValue());

                if(scale>0){
                    amountB=amountB.setScale(scale, BigDecimal.ROUND_HALF_UP);
                }
            }
            else
                amountB=new BigDecimal(0);

        } catch (Exception e) {
            e.printStackTrace();
            amountB=new BigDecimal(0);
        }
        return amountB;
    }

    

    /**
     * Creates the directory if needed and lets web3j generate a mnemonic and write a keystore file
     * encrypted with password. The returned Bip39Wallet carries the file name and mnemonic; it is
     * null if any step fails.
     */
    public static Bip39Wallet createBip39Account(String walletFilePath, String password) {

        // These checks sit outside the try, so a null or blank argument throws
        // NullPointerException instead of returning null.
        requireNonNull(walletFilePath,"walletFilePath is null");
        requireNonNull(password, "password is null");

        Bip39Wallet wallet = null;
        try {

            L.e("createBip39Account walletFilePath0:" + walletFilePath);

            File destinationDirectory = new File(walletFilePath);
            IOUtils.createFolder(destinationDirectory);
            wallet = WalletUtils.generateBip39Wallet(password, destinationDirectory);

        }catch (Exception e){
            e.printStackTrace();
        }

        return wallet;
    }
    

    /**
     * Writes the same key pair into a new keystore file under a new password in the given
     * directory. The existing file is not touched. It returns the new file name, or null on
     * failure.
     */
    public static String createWalletWithNewPwd(String walletFilePath, Credentials credentials, String newPassword){

        requireNonNull(walletFilePath, "walletFilePath is null");
        ObjectHelper.requireNonNull(credentials, "credentials is null");
        requireNonNull(newPassword, "password is null");

        String fileName=null;
        try {

            L.e("createWalletWithNewPwd walletFilePath0:" + walletFilePath);

            File destinationDirectory = new File(walletFilePath);
            IOUtils.createFolder(destinationDirectory);

            // false selects web3j's light scrypt parameters rather than full scrypt.
            fileName= WalletUtils.generateWalletFile(newPassword, credentials.getEcKeyPair(), destinationDirectory, false);

            L.e("createWalletWithNewPwd fileName:" + fileName);
        }catch (Exception e){
            e.printStackTrace();
        }
        return fileName;
    }
    

    /**
     * newPassword serves twice: as the BIP39 passphrase when deriving the key from the mnemonic,
     * and as the password of the written keystore. A different passphrase derives a different
     * address from the same words.
     */
    public static String recoverWalletByMnemonic(String walletFilePath, String mnemonic,String newPassword) {

        requireNonNull(walletFilePath,"walletFilePath is null");
        requireNonNull(mnemonic,"mnemonic is null");
        requireNonNull(newPassword, "password is null");

        String fileName =null;
        try {

            // loadBip39Credentials returns null on failure; the getEcKeyPair call below then
            // throws inside this try, so the method returns null.
            Credentials credentials=loadBip39Credentials(mnemonic,newPassword);

            L.e("recoverWalletByMnemonic walletFilePath0:" + walletFilePath);

            File destinationDirectory = new File(walletFilePath);
            IOUtils.createFolder(destinationDirectory);

            fileName= WalletUtils.generateWalletFile(newPassword, credentials.getEcKeyPair(), destinationDirectory, false);

            L.e("recoverWalletByMnemonic fileName:" + fileName);

        }catch (Exception e){
            e.printStackTrace();
        }

        return fileName;
    }

    

    /**
     * Only the shape is checked: exactly 12 tokens, split on single spaces, each present in the
     * BIP39 word list. A double space produces an empty token, so it fails. The checksum carried
     * by the words is not examined here.
     */
    public static boolean mnemonicWordsValid(String mnemonic){

        if(mnemonic==null||mnemonic.length()==0)
            return false;

        String[] mnemonicArray=mnemonic.split(" ");

        List<String> words=MnemonicUtils.getWords();

        if(mnemonicArray!=null&&mnemonicArray.length==12&&words!=null&&words.size()>0){

            // The word list is copied into a map so each token costs one lookup; the values are
            // placeholders.
            HashMap<String,String> map=new HashMap<>();
            for(int i=0,size=words.size();i<size;i++){
                map.put(words.get(i),"1");
            }

            for(int i=0,len=mnemonicArray.length;i<len;i++){

                if(map.containsKey(mnemonicArray[i])==false)
                    return false;
            }

            return true;
        }
        return false;
    }

    /**
     * The argument order of WalletUtils.loadBip39Credentials is password first, then mnemonic. The
     * result is null when derivation fails.
     */
    public static Credentials loadBip39Credentials(String mnemonic,String password){

        requireNonNull(password, "password is null");
        requireNonNull(mnemonic,"mnemonic is null");

        Credentials credential=null;
        try {
            credential = WalletUtils.loadBip39Credentials(password,mnemonic);
            String  address = credential.getAddress();
            BigInteger publicKey = credential.getEcKeyPair().getPublicKey();

            L.e("address=" + address);
            L.e("public key=" + publicKey);
        }catch (Exception e){
            e.printStackTrace();
        }

        return credential;
    }

    
    /**
     * Here walletFilePath names the keystore file itself, not a directory. A wrong password or an
     * unreadable file returns null.
     */
    public static Credentials loadWallet(String walletFilePath, String password){

        requireNonNull(walletFilePath, "walletFilePath is null");
        requireNonNull(password, "password is null");

        Credentials credential=null;
        try {
            credential = WalletUtils.loadCredentials(password, walletFilePath);
            String  address = credential.getAddress();
            BigInteger publicKey = credential.getEcKeyPair().getPublicKey();

            L.e("loadWallet address=" + address);
            L.e("loadWallet public key=" + publicKey);
        }catch (Exception e){
            e.printStackTrace();
        }

        return credential;
    }

    /**
     * Returns the raw keystore JSON text, or null when the file does not exist or cannot be read.
     */
    public static String loadKeystoreContent(String walletFilePath){

        requireNonNull(walletFilePath, "walletFilePath is null");

        String keystoreContent=null;
        try {
            File keyfile=new File(walletFilePath);
            if(keyfile.exists()){

                keystoreContent = IOUtils.toString(new FileInputStream(keyfile));
            }
            L.e("loadKeystoreContent loaded=" + (keystoreContent != null));
        }catch (Exception e){
            e.printStackTrace();
        }

        return keystoreContent;
    }

    /**
     * Treats whitespace-only strings like null; for example, "  " throws with the given message.
     */
    public static String requireNonNull(String obj, String message) {
        if (obj == null || obj.trim().length()==0)
            throw new NullPointerException(message);
        return obj;
    }
    


    /**
     * Builds a plain value transfer with no data and signs it with the credentials' key. The
     * result is 0x-prefixed hex, ready for ethSendRawTransaction.
     */
    public static String signTransaction(BigInteger nonce,BigInteger gasPrice,BigInteger gasLimit,
                                         String toAddress,BigInteger value,Credentials credentials){

        RawTransaction rawTransaction  = RawTransaction.createEtherTransaction(
                nonce, gasPrice, gasLimit, toAddress, value);

        byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, credentials);
        String hexValue = Numeric.toHexString(signedMessage);

        return hexValue;
    }

    


    /**
     * encodeConstructor ABI-encodes the values with no function selector and no 0x prefix; that
     * hex string is what gets hashed and signed.
     */
    public static String sign(List<Type> typeList,Credentials credentials){

        String data2Sign=FunctionEncoder.encodeConstructor(typeList);
        L.e("testSign","data2Sign:"+data2Sign);

       return getSignatureRaw(data2Sign,credentials.getEcKeyPair());
    }


    /**
     * Returns r, s and v as 130 hex characters without a 0x prefix: 64 for r, 64 for s and 2 for
     * v. It returns null if signing fails.
     */
    public static String getSignatureRaw(String data,ECKeyPair ecKeyPair){

        requireNonNull(data,"data is null");
        String signatureString=null;
        try {
            Sign.SignatureData signatureData= Sign.signMessage(hashAndAddPrefix(data), ecKeyPair);
            String r=Numeric.toHexString(signatureData.getR());
            String s=Numeric.toHexString(signatureData.getS());
            // v is masked to an unsigned byte and written as two lowercase hex digits, so 27
            // becomes "1b".
            String v=String.format("%02x",signatureData.getV() & 0xFF);
            // substring(2) strips the "0x" that Numeric.toHexString adds.
            signatureString=r.substring(2)+s.substring(2)+v;

            L.e("testSign","r:"+r);
            L.e("testSign","s:"+s);
            L.e("testSign","v:"+v);
            L.e("testSign","signatureString:"+signatureString);


        }catch (Exception e){
            e.printStackTrace();
        }

        return signatureString;
    }

    /**
     * Does the same work as getSignatureRaw, but inside an Observable that runs on an io thread
     * and emits on the Android main thread. A failure reaches subscribers through onError.
     */
    public static Observable<String> getSignature(final String data, final ECKeyPair ecKeyPair){

        requireNonNull(data,"data is null");
        return applySchedulers(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {

                try {
                    Sign.SignatureData signatureData= Sign.signMessage(hashAndAddPrefix(data), ecKeyPair);
                    String r=Numeric.toHexString(signatureData.getR());
                    String s=Numeric.toHexString(signatureData.getS());
                    String v=String.format("%02x",signatureData.getV() & 0xFF);
                    String signatureString=r.substring(2)+s.substring(2)+v;

                    L.e("test","r:"+r);
                    L.e("test","s:"+s);
                    L.e("test","v:"+v);
                    L.e("test","signatureString:"+signatureString);
                    e.onNext(signatureString);
                }catch (Exception ex){
                    e.onError(ex);
                }

                // This also runs after onError; the create emitter ignores onComplete once it has
                // terminated.
                e.onComplete();
            }
        }));
    }

    /**
     * Hash.sha3 on a String treats it as hex, so the data's decoded bytes are hashed with
     * Keccak-256. The 32-byte digest is then appended to the Ethereum signed-message prefix, whose
     * trailing "32" states that length. The two-argument Sign.signMessage hashes this whole buffer
     * again before signing.
     */
    private static byte[] hashAndAddPrefix( String signMsg) throws UnsupportedEncodingException{

        String messageHash = Hash.sha3(signMsg);
        L.e("test","hashAndAddPrefix messageHash:"+messageHash);
        byte[] prefix = ("\u0019Ethereum Signed Message:\n32").getBytes("UTF-8");
        byte[] messageHashByte = Numeric.hexStringToByteArray(messageHash);
        // The buffer is sized for exactly one 32-byte digest after the prefix.
        byte[] ret = new byte[prefix.length + 32];
        System.arraycopy(prefix, 0, ret, 0, prefix.length);
        System.arraycopy(messageHashByte, 0, ret, prefix.length, messageHashByte.length);
        return ret;
    }

    
    /**
     * Creates the directory if it is missing, generates a random key pair and writes a
     * light-scrypt keystore encrypted with pasVal. It returns the file name, or "" if any listed
     * exception occurs.
     */
    public static String generateWallet(String walletDir,String pasVal) {

        String fileName = "";
        try {

            File walletDirFile = new File(walletDir);
            if (!walletDirFile.exists()) {
                walletDirFile.mkdirs();
            }
            ECKeyPair keyPair = Keys.createEcKeyPair();
            fileName = WalletUtils.generateWalletFile(pasVal, keyPair, walletDirFile, false);

            String msg="fileName:\n"+fileName+
                    "\nPublicKey:\n" + Numeric.encodeQuantity(keyPair.getPublicKey());
            L.i(EventBus.TAG, msg);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();

        } catch (CipherException e) {
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }

        return fileName;
    }

    

    /**
     * Parses keystore JSON, ignoring unknown fields, and decrypts it with pasVal; a wrong password
     * throws CipherException to the caller. It then writes a new light-scrypt keystore for the
     * same key with the same password into keystoreDir and returns the new file name.
     */
    public static String importWalletByKeyStore(String content, String pasVal, String keystoreDir) throws CipherException, IOException {


        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        WalletFile walletFile = objectMapper.readValue(content, WalletFile.class);

        Credentials credentials = Credentials.create(Wallet.decrypt(pasVal, walletFile));

        ECKeyPair keyPair=credentials.getEcKeyPair();
        boolean useFullScrypt=false;
        return WalletUtils.generateWalletFile(pasVal, keyPair, new File(keystoreDir), useFullScrypt);
    }

    /**
     * Only parses the JSON into a WalletFile; nothing is decrypted, so no password is needed.
     */
    public static WalletFile getWalletFileFromKeyStore(String content) throws  IOException {

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return  objectMapper.readValue(content, WalletFile.class);
    }

    


    /**
     * Credentials.create parses privateKey as a hex key. The derived key pair is passed to
     * KeyStoreUtils.genKeyStore2Files.
     */
    public static void importPrivateKey(String privateKey){

        Credentials credentials = Credentials.create(privateKey);
        ECKeyPair keyPair=credentials.getEcKeyPair();
        KeyStoreUtils.genKeyStore2Files(keyPair);

        L.e("address:\n"+credentials.getAddress()+
                "\nPublicKey:\n" + Numeric.encodeQuantity(keyPair.getPublicKey()));
    }



    /**
     * Fire-and-forget: the signed payload comes from KeyStoreUtils.signedTransactionData, is sent
     * on an io thread, and the result is only logged on the main thread. Nothing is returned to
     * the caller.
     */
    public static void sendTrasaction(final int web3jIndex, final String from, final String toAddr,final String value,
                                      final String gasPrice,final String gasLimit,final String nonce){

        Observable.create(new ObservableOnSubscribe<EthSendTransaction>() {
            @Override
            public void subscribe(ObservableEmitter<EthSendTransaction> e) throws Exception {
                Web3j web3j=Web3JService.getInstance().get(web3jIndex);

                e.onNext(web3j.ethSendRawTransaction(KeyStoreUtils.signedTransactionData(from,toAddr,nonce,gasPrice,gasLimit,value)).send());

                e.onComplete();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<String>>() {
                    @Override
                    public void onComplete() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        L.e("transaction", "" + e.getMessage());
                    }
                    @Override
                    public void onNext(Response<String> value) {
                        // A JSON-RPC error arrives here with getError set, while transport
                        // failures go to onError. On success the result is the transaction hash.
                        String result= value.getResult();
                        if (value.getError() == null) {
                            L.e("transaction", "" + result);
                        } else {
                            L.e("transaction", "" + value.getError().getMessage());
                        }

                    }
                });

    }
    
    /**
     * Blocks on two network calls: the nonce lookup and gas estimation. Amount is in ether;
     * String.valueOf(0.5) gives "0.5", which becomes 500000000000000000 wei. The fee is the
     * estimated gas times gasPrice, so 21000 gas at 20000000000 wei gives 420000000000000 wei.
     */
    public BigInteger findHandlingFee(final int web3JServiceIndex, Credentials credentials, String gasPrice, String gasLimit,final String contractAddress, Double Amount) throws Exception {
        BigInteger transactionFee = null;
        Web3j web3j = Web3JService.getInstance().get(web3JServiceIndex);
        BigInteger gasPriceBigInteger=new BigInteger(gasPrice);
        BigInteger gasLimitBigInteger=new BigInteger(gasLimit);
        BigInteger amountBigInteger = Convert.toWei(String.valueOf(Amount), Convert.Unit.ETHER).toBigInteger();
        BigInteger nonce = getTansactionNonce(web3JServiceIndex,credentials.getAddress());
        //Creating transaction
        Transaction transaction = Transaction.createEtherTransaction(credentials.getAddress(),nonce,
                gasPriceBigInteger, gasLimitBigInteger,contractAddress,amountBigInteger);

        EthEstimateGas ethGasEstimate = web3j.ethEstimateGas(transaction).send();
        //Estimated amount of gas units required to execute the transaction.
        BigInteger amountUsed = ethGasEstimate.getAmountUsed();
        transactionFee = amountUsed.multiply(gasPriceBigInteger);//This is the transaction fee required to execute the transaction on the network
        return transactionFee;
    }
    /**
     * Blocks until the node answers. It counts transactions at the latest block, so pending ones
     * are not included. An interrupt restores the thread's flag before being rethrown unchecked,
     * and execution failures rethrow their cause wrapped in RuntimeException.
     */
    public static BigInteger getTansactionNonce(int web3JServiceIndex,String address){
        EthGetTransactionCount ethGetTransactionCount = null;
        try {
            ethGetTransactionCount = Web3JService.getInstance().get(web3JServiceIndex).ethGetTransactionCount(
                    address,DefaultBlockParameterName.LATEST).sendAsync().get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
        return ethGetTransactionCount.getTransactionCount();
    }
    /**
     * Builds one entry per file in the keystore directory, pairing a display name with the
     * absolute path. For a name ending in .json, the text between the last "--" and the last "."
     * is used, so "UTC--x--abc.json" gives "abc".
     */
    public static List<KeyStoreBean> getKeyStoreList(){
        List<KeyStoreBean> keyStoreList = new ArrayList<>();
        File[] listFiles = KeyStoreUtils.getKeyStorePathFile().listFiles();
        for (File file : listFiles) {
            String fileName = file.getName();
            String name;
            if(fileName.endsWith(".json")){
                int start = fileName.lastIndexOf("--");
                int end = fileName.lastIndexOf(".");
                name = fileName.substring(start + 2, end);
            }else {
                int start = fileName.lastIndexOf("--");
                int end = fileName.length();
                name = fileName.substring(start + 2, end-1);
            }
            KeyStoreBean keyStoreBean = new KeyStoreBean(name,file.getAbsolutePath());
            keyStoreList.add(keyStoreBean);

        }
        return keyStoreList;
    }
    /**
     * getSource is a keystore file path. IO and cipher failures are caught, and null is returned
     * in those cases.
     */
    public static Credentials loadCredentials(String password, String getSource) {
        Credentials credentials = null;
        try {
            credentials = WalletUtils.loadCredentials(password, getSource);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        }

        L.i(EventBus.TAG,"Credentials loaded");
        return credentials;
    }
    /**
     * Blocks until the node answers and returns the balance in wei as a decimal string. For
     * example, "1500000000000000000" becomes 1.5 through getWalletAmountParseFromWei with the
     * default unit.
     */
    public static String getBalance(Web3j web3j,String address){
        EthGetBalance ethGetBalance=null;
        try {
            ethGetBalance = web3j.ethGetBalance(address, DefaultBlockParameterName.LATEST)
                    .sendAsync().get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
        BigInteger balance = ethGetBalance.getBalance();
        return balance.toString();
    }
    /**
     * Subscription work runs on the io scheduler, and emissions are delivered on the Android main
     * thread.
     */
    private static <T> Observable<T> applySchedulers(Observable<T> source) {
        return source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
