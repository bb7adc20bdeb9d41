package stubs.ethereum;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Runs the Ethereum node that the wallet tools talk to: the npm package ganache (stubs/server, installed by
 * .ci/run) as a child process on 127.0.0.1, with its deterministic accounts (two, 1000 ether each; account 0
 * is 0x90F8bf6A479f320ead074411a4B0e7944Ea8c9C1 with the private key
 * 0x4f3edf983ac636a65a842ce7c78d9aa706d3b113bce9c46f30d7d21715b23b1d). Its console lines are printed with
 * the prefix "[ganache]". It is stopped by {@link #stop()}, or at the latest when the JVM ends.
 */
public final class Ganache {

    private static final File CLI = new File("stubs/server/node_modules/.bin/ganache");

    private final Process process;
    private final int port;
    private final Thread killer;

    private Ganache(Process process, int port) {
        this.process = process;
        this.port = port;
        killer = new Thread(process::destroyForcibly);
        Runtime.getRuntime().addShutdownHook(killer);
    }

    /** Whether npm installed ganache in stubs/server of the working folder (the project). */
    public static boolean installed() {
        return CLI.canExecute();
    }

    /** Starts a node on that port, or on a free one when it is taken or 0, and waits (at most 60 s) until it answers. */
    public static Ganache start(int port) throws IOException, InterruptedException {
        try (ServerSocket probe = new ServerSocket()) {
            probe.bind(new InetSocketAddress("127.0.0.1", port));
            port = probe.getLocalPort();
        } catch (IOException taken) {
            try (ServerSocket free = new ServerSocket()) {
                free.bind(new InetSocketAddress("127.0.0.1", 0));
                port = free.getLocalPort();
            }
        }
        Process process = new ProcessBuilder(CLI.getPath(), "--server.host", "127.0.0.1", "--server.port",
                String.valueOf(port), "--wallet.deterministic", "--wallet.totalAccounts", "2")
                .redirectErrorStream(true).start();
        Ganache ganache = new Ganache(process, port);
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        System.out.println("[ganache] " + line);
                    }
                }
            } catch (IOException ignored) {
                // the node has stopped
            }
        }, "ganache-console");
        console.setDaemon(true);
        console.start();
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(100)) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                ganache.stop();
                throw new IOException("ganache did not start on 127.0.0.1:" + port);
            }
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return ganache;
            } catch (IOException notYet) {
                // still starting
            }
        }
    }

    /** The node's JSON-RPC address, e.g. http://127.0.0.1:8545. */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() throws InterruptedException {
        process.destroy();
        if (!process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor(5, java.util.concurrent.TimeUnit.SECONDS);
        }
        try {
            Runtime.getRuntime().removeShutdownHook(killer);
        } catch (IllegalStateException shuttingDown) {
            // the hook runs anyway
        }
    }
}
