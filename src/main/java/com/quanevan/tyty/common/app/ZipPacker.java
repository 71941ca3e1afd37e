package com.quanevan.tyty.common.app;

import java.io.IOException;

/**
 * The log zipper under the name the profile page uses: pack() is zip().
 */
public class ZipPacker extends LogZipper {

    public void pack(String sourcePath, String zipPath) throws IOException {
        zip(sourcePath, zipPath);
    }
}
