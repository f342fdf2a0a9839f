/*
 * Each test writes CONTENT to plain.txt in a temporary folder, turns it into a transaction file
 * with one side's keys, and reads it back with the other side's keys. The result must match
 * CONTENT exactly. Both methods report 0 for success and -1 for failure rather than throwing,
 * which is what the mismatch cases rely on.
 */
package com.evvinia.fps.fsiapi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Transaction files between the institution (filetx.properties) and the platform (explicit keys).
 */
public class TxFileProcessUtilTest {

    private static final String CONTENT = "1,6222000000000001,100.00\n2,6222000000000002,50.00\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    private String plainFile() throws Exception {
        Files.write(new File(path("plain.txt")).toPath(), CONTENT.getBytes("UTF-8"));
        return path("plain.txt");
    }

    @Test
    public void fileFromThePlatformIsOpenedWithTheConfiguredKey() throws Exception {
        // The file is signed with the fps key and given the fps and FSI_NO certificates. The
        // mismatch case below passes the same certificate pair and swaps only the signing key.
        assertEquals(0, TxFileProcessUtil.createTxFile(plainFile(), path("c"), Platform.key("fps"),
                Platform.cert("fps"), Platform.cert(Platform.FSI_NO)));
        // The overload with no key arguments reads what the explicit overload produced.
        assertEquals(0, TxFileProcessUtil.parseTxFile(path("c"), path("out")));
        assertEquals(CONTENT, read(path("out")));
    }

    @Test
    public void fileOfTheConfiguredKeyIsOpenedByThePlatform() throws Exception {
        assertEquals(0, TxFileProcessUtil.createTxFile(plainFile(), path("c")));
        assertEquals(0, TxFileProcessUtil.parseTxFile(path("c"), path("out"), Platform.key("fps"), Platform.cert(Platform.FSI_NO)));
        assertEquals(CONTENT, read(path("out")));
    }

    @Test
    public void wrongKeyOrChangedFileFails() throws Exception {
        assertEquals(0, TxFileProcessUtil.createTxFile(plainFile(), path("c")));
        // Opening the institution's file with the FSI_NO key in place of the fps key must give -1.
        assertEquals(-1, TxFileProcessUtil.parseTxFile(path("c"), path("out"), Platform.key(Platform.FSI_NO), Platform.cert(Platform.FSI_NO)));
        // the platform's own file, signed by another key than the one the institution trusts
        assertEquals(0, TxFileProcessUtil.createTxFile(plainFile(), path("d"), Platform.key(Platform.FSI_NO_2),
                Platform.cert("fps"), Platform.cert(Platform.FSI_NO)));
        assertEquals(-1, TxFileProcessUtil.parseTxFile(path("d"), path("out")));
        String crypto = read(path("c"));
        // Base64 character 36 lies in the fourth DESede block, inside the file content
        int at = crypto.indexOf("<EncryptedText>") + "<EncryptedText>".length() + 36;
        // The character is swapped between 'A' and 'B', so the text always changes and stays valid
        // Base64, and only the enciphered bytes differ.
        Files.write(new File(path("e")).toPath(), (crypto.substring(0, at) + (crypto.charAt(at) == 'A' ? 'B' : 'A')
                + crypto.substring(at + 1)).getBytes("UTF-8"));
        assertEquals(-1, TxFileProcessUtil.parseTxFile(path("e"), path("out"), Platform.key("fps"), Platform.cert(Platform.FSI_NO)));
    }
}
