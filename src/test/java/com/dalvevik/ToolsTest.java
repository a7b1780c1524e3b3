/*
 * Tests three Tools helpers against temporary files. The first extracts the zip entries whose
 * names match a regex, the second lists the regular files beneath given paths, and the third finds
 * a file in a folder by literal suffix.
 */
package com.dalvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void getZipSubFileExtractsOnlyMatchingEntriesInsideTheFolder() throws Exception {
        File zip = new File(tmp.getRoot(), "app.apk");
        // "../evil.RSA" matches the pattern but would resolve outside out, so the test requires it
        // to be skipped.
        MainTest.zip(zip, "META-INF/CERT.RSA", "classes.dex", "../evil.RSA");
        File out = tmp.newFolder("out");

        // The third argument is a regular expression, hence the escaped dot and the end anchor.
        List<String> list = Tools.getZipSubFile(zip.getPath(), out.getPath(), "\\.RSA$");

        // Returned paths are out's path, a separator and the entry name unchanged, so the entry's
        // forward slash stays as written.
        String cert = out.getPath() + File.separator + "META-INF/CERT.RSA";
        assertEquals(Arrays.asList(cert), list);
        assertTrue(new File(cert).isFile());
        assertFalse(new File(out, "classes.dex").exists());
        assertFalse(new File(tmp.getRoot(), "evil.RSA").exists());
    }

    @Test
    public void getSubFilesListsEveryFileBeneathOnce() throws Exception {
        File dir = tmp.newFolder("dir");
        File a = new File(dir, "a.apk");
        File b = new File(dir, "sub/b.apk");
        b.getParentFile().mkdirs();
        a.createNewFile();
        b.createNewFile();

        // The arguments are a folder, a file already inside it, and a missing path; the result
        // must count a only once, ignore the missing path and hold absolute paths.
        String[] files = Tools.getSubFiles(dir.getPath(), a.getPath(), new File(tmp.getRoot(), "missing").getPath());

        assertEquals(2, files.length);
        // Sets are compared because the order of the returned files is not checked.
        assertEquals(new HashSet<>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())),
                new HashSet<>(Arrays.asList(files)));
    }

    @Test
    public void getFileEndsWithTakesTheSuffixLiterally() throws Exception {
        File dir = tmp.newFolder("META-INF");
        new File(dir, "CERTxRSA").createNewFile();
        // "CERTxRSA" would match ".RSA" read as a regex, so null here shows that the suffix is
        // compared literally.
        assertNull(Tools.getFileEndsWith(dir.getPath(), ".RSA"));

        File cert = new File(dir, "CERT.RSA");
        cert.createNewFile();
        assertEquals(cert, Tools.getFileEndsWith(dir.getPath(), ".RSA"));
        // A folder that does not exist yields null rather than an exception.
        assertNull(Tools.getFileEndsWith(new File(tmp.getRoot(), "missing").getPath(), ".RSA"));
    }
}
