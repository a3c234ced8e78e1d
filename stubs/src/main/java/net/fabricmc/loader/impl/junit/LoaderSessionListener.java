// Stand-in for Fabric Loader: starts the stand-in loader for a JUnit session, so test classes are
// loaded through it and see the game with the mod's mixins applied.
package net.fabricmc.loader.impl.junit;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.fabricmc.loader.impl.Launch;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public final class LoaderSessionListener implements LauncherSessionListener {
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        previous = Thread.currentThread().getContextClassLoader();
        try {
            if (System.getProperty("fabric.configDir") == null) {
                System.setProperty("fabric.configDir", Files.createTempDirectory("fabric-config").toString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Launch.start(); // also makes the loader the context class loader
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
