package com.braletor.tools.webthreej.contract;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.math.BigInteger;

import org.web3j.crypto.Credentials;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthGetTransactionCount;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.tx.gas.DefaultGasProvider;

/**
 * Base of the wrappers of one deployed contract: its address and the gas price (wei) and gas limit
 * its transactions are sent with (web3j's defaults until the user of the wrapper sets them), and the
 * steps every transaction takes on the node.
 */
public class ContractWrapper {
    public String contractAddress;
    public BigInteger gasPrice = DefaultGasProvider.GAS_PRICE;
    public BigInteger gasLimit = DefaultGasProvider.GAS_LIMIT;

    /**
     * The sender's next nonce, counting its transactions the node holds as pending. Blocks until
     * the node answers.
     */
    public BigInteger getNonce(Web3j web3j, Credentials credentials) throws IOException {
        EthGetTransactionCount count = web3j.ethGetTransactionCount(credentials.getAddress(),
                DefaultBlockParameterName.PENDING).send();
        if (count.hasError()) {
            throw new IOException(count.getError().getMessage());
        }
        return count.getTransactionCount();
    }

    /**
     * Throws with the node's message when it refused the transaction, so that no hash is taken for
     * a transaction that was never sent.
     */
    public void assertTransaction(EthSendTransaction transaction) throws IOException {
        if (transaction.hasError()) {
            throw new IOException(transaction.getError().getMessage());
        }
    }

    /**
     * Work runs on the io scheduler, and results are delivered on the Android main thread.
     */
    public <T> Observable<T> applySchedulers(Observable<T> source) {
        return source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
