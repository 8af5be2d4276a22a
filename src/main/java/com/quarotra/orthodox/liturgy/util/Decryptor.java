package com.quarotra.orthodox.liturgy.util;

import java.io.InputStream;

/**
 * STAND-IN. The shipped chapters were once kept in an encoding of the app's own, which is not
 * reproduced here: flip3 hands the text on unchanged and encryptFile encodes nothing. The sample
 * chapters in assets/text are plain text.
 */
public class Decryptor {

    /**
     * Returns the given text unchanged.
     */
    public String flip3(String text) {
        return text;
    }

    /**
     * Reads nothing from in, writes nothing, and leaves in open.
     */
    public void encryptFile(String fileName, InputStream in) {
    }
}
