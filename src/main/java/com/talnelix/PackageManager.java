/*
 * Streams each zip entry of the asset into the package folder, creating directories as needed and
 * overwriting files of the same name. Every entry's canonical path must stay under that folder, or
 * the install stops with an IOException and the entries written so far stay in place.
 */
package com.talnelix;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs a UI package shipped as an asset (a zip archive named .mp3 so the APK stores it
 * uncompressed) into its own folder of the UI packages directory.
 */
class PackageManager {

    static void installPackage(Context context, String assetName, String packageName) throws IOException {
        File dir = new File(SceneGraph.getUIPackagesDirectory(), packageName);
        // The trailing separator keeps a sibling folder such as "pkg2" from passing the prefix
        // test for "pkg"; an entry that resolves to the folder itself fails it too.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(context.getAssets().open(assetName));
        try {
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip need not hold entries for its directories, so the parents of a file are
                // made first.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, which ends this copy;
                    // getNextEntry then moves on to the next.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
