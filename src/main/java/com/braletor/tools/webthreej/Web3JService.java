package com.braletor.tools.webthreej;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.tools.webthreej.net.WalletApiWrapper;

import java.util.HashMap;
import java.util.Map;

import org.web3j.protocol.Web3j;
import org.web3j.protocol.http.HttpService;

/**
 * The connections to the Ethereum node, by index: 0 its public (extranet) address, 1 its address
 * inside the company's network (intranet). The backend hands out the URLs; each is asked for once
 * per backend (environment), on first use.
 */
public class Web3JService {

    private static final Web3JService sInstance = new Web3JService();
    private final Map<String, Web3j> mConnections = new HashMap<>();

    public static Web3JService getInstance() {
        return sInstance;
    }

    /**
     * The first call for an index asks the backend, so it blocks: call it off the main thread.
     */
    public synchronized Web3j get(int index) {
        if (index != 0 && index != 1) {
            throw new IllegalArgumentException("no Ethereum node " + index);
        }
        String key = BaseApplication.getDefault().getUrlConfig().getBASE_URL() + " " + index;
        Web3j web3j = mConnections.get(key);
        if (web3j == null) {
            String url = WalletApiWrapper.getInstance().getEtherumUrl(index == 1).blockingFirst().trim();
            web3j = Web3j.build(new HttpService(url));
            mConnections.put(key, web3j);
        }
        return web3j;
    }
}
