package com.brilavio.util.platform.win32;

import com.brilavio.util.exceptions.GeneralFailureException;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Session information of the current process on a Windows terminal server (Citrix or Remote
 * Desktop), read from kernel32 through JNA.
 */
public class SessionInfo
{
    /**
     * The two kernel32 functions used here.
     */
    public interface Kernel32 extends Library
    {
        int GetCurrentProcessId();

        boolean ProcessIdToSessionId(int processId, IntByReference sessionId);
    }

    /**
     * @return the session id of the current process.
     * @throws GeneralFailureException If kernel32 can't tell the session id.
     */
    public static int getClientSessionId() throws GeneralFailureException
    {
        Kernel32 kernel32 = Native.load("kernel32", Kernel32.class);
        int processId = kernel32.GetCurrentProcessId();
        IntByReference sessionId = new IntByReference();
        if (!kernel32.ProcessIdToSessionId(processId, sessionId)) {
            throw new GeneralFailureException("ProcessIdToSessionId failed for process " + processId);
        }
        return sessionId.getValue();
    }
}
