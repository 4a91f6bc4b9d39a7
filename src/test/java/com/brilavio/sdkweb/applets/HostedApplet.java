package com.brilavio.sdkweb.applets;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import standin.AppletHost;

/**
 * An applet started by the host stand-in, with what the host printed kept for the test.
 */
class HostedApplet
{
    private ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    private AppletHost mHost;

    HostedApplet(String... args) throws Exception
    {
        mHost = new AppletHost(args, new PrintStream(mOut, true));
    }

    String output()
    {
        return mOut.toString();
    }

    /**
     * Leaves the page, and returns all that the host printed.
     */
    String close() throws Exception
    {
        mHost.close();
        return output();
    }

    /**
     * @return what an applet's debug=logfile= file holds so far.
     */
    static String readLog(File log)
    {
        try {
            return new String(Files.readAllBytes(log.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException
    {
        for (int n = 0; (n < 100) && !condition.getAsBoolean(); n++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), "not reached within 10 seconds");
    }

    void waitForOutput(String text) throws InterruptedException
    {
        waitUntil(() -> output().contains(text));
    }
}
