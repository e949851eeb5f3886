package com.oblavia.idaggers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Starts the app as a device would, with Robolectric as the host: puts the expansion archive (the
 * files of stubs/obb) at MainHActivity.obbPath, launches APKExpansion, lets it unpack and brings
 * up the MainHActivity that it starts. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        putArchive();
        launch();
    }

    /** Writes the archive of stubs/obb's files, then one entry for each of extraEntries. */
    static void putArchive(String... extraEntries) throws Exception {
        new File(MainHActivity.obbPath).mkdirs();
        // Robolectric gives each test its own storage folder, but MainHActivity keeps the first.
        new File(MainHActivity.unpackPath).mkdirs();
        ZipOutputStream zip = new ZipOutputStream(
                new FileOutputStream(MainHActivity.obbPath + MainHActivity.obbName));
        for (File file : new File("stubs/obb").listFiles()) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
        }
        for (String name : extraEntries) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(name.getBytes());
        }
        zip.close();
    }

    /** Launches APKExpansion, waits for the activity it starts and brings that one up. */
    static APKExpansion launch() throws Exception {
        APKExpansion launcher = Robolectric.buildActivity(APKExpansion.class).setup().get();
        Intent next;
        while ((next = shadowOf(launcher).peekNextStartedActivity()) == null) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(MainHActivity.class, next).setup();
        return launcher;
    }
}
