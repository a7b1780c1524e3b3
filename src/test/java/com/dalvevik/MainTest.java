/*
 * Runs Main.main over a folder that holds a signed apk, an unsigned apk and a non-apk zip, and
 * captures standard output as GBK to check the certificate fields and messages it prints. The zip
 * helper builds the archives. The run helper drives keytool and jarsigner, so both tools must be
 * on the path. The test also checks that Main leaves a pre-existing META-INF in the working folder
 * alone, and removes its own.
 */
package com.dalvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry's content is its own name in UTF-8; ToolsTest reuses this helper to build
     * archives.
     */
    static void zip(File file, String... names) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes("UTF-8"));
        }
        out.close();
    }

    /**
     * Writing the child's merged output to a file keeps it from stalling on an unread pipe; any
     * nonzero exit fails the test.
     */
    private void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(tmp.getRoot(), "run.log")).start();
        assertEquals(0, process.waitFor());
    }

    @Test
    public void printsSignerOfSignedApkAndReportsTheOthers() throws Exception {
        File apks = tmp.newFolder("apks");
        File signed = new File(apks, "signed.apk");
        zip(signed, "classes.dex");
        zip(new File(apks, "unsigned.apk"), "classes.dex");
        zip(new File(apks, "notes.zip"), "classes.dex");
        String keystore = new File(tmp.getRoot(), "test.jks").getPath();
        // The self-signed certificate has the same owner and issuer, which is why both printed
        // fields expect CN=Tester, O=Acme.
        run("keytool", "-genkeypair", "-keystore", keystore, "-storepass", "secret", "-keypass", "secret",
                "-alias", "release", "-keyalg", "RSA", "-dname", "CN=Tester, O=Acme", "-validity", "365");
        // Only signed.apk gets signature entries, so unsigned.apk must trigger the no-signature
        // message.
        run("jarsigner", "-keystore", keystore, "-storepass", "secret", signed.getPath(), "release");

        // the working folder's own META-INF must outlive the run
        File own = new File(System.getProperty("user.dir"), "META-INF/MANIFEST.MF");
        own.getParentFile().mkdirs();
        own.createNewFile();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush and the GBK charset let the captured bytes decode back to the Chinese labels
        // below.
        System.setOut(new PrintStream(bytes, true, "GBK"));
        boolean kept;
        try {
            Main.main(new String[]{apks.getPath()});
        } finally {
            System.setOut(stdout);
            // delete returns true only if the file still existed, so kept shows that Main did not
            // remove it.
            kept = own.delete();
            own.getParentFile().delete();
        }
        String printed = bytes.toString("GBK");

        assertTrue(printed, printed.contains("所有者: CN=Tester, O=Acme"));
        assertTrue(printed, printed.contains("发布者: CN=Tester, O=Acme"));
        assertTrue(printed, printed.contains("生效时间: "));
        assertTrue(printed, printed.contains("\t SHA256: "));
        // This message says the apk holds no signature information, and is expected for
        // unsigned.apk.
        assertTrue(printed, printed.contains("apk中无签名信息！"));
        // This message says only apks are supported, and is expected for notes.zip.
        assertTrue(printed, printed.contains("仅支持查看apk中的签名信息！"));
        assertTrue(kept);
        assertFalse(new File(Main.outPath, "META-INF").exists());
    }
}
