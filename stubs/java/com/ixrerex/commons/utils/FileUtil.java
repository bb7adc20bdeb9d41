package com.ixrerex.commons.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Stand-in for the identity-verification vendor SDK's FileUtil (not obtainable): reads a file the SDK wrote for this session (kept unencrypted here). */
public class FileUtil {

    public static byte[] readFile(String path, String sessionKey) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }
}
