/*
 * Checks SessionInfo.getClientSessionId against the session id that Linux reports for this process
 * in /proc.
 */
package com.brilavio.util.platform.win32;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

class SessionInfoTest
{
    @Test
    void sessionIdIsThisProcessSession() throws Exception
    {
        // /proc/<pid>/stat: "pid (name) state ppid pgrp session ..."
        String stat = new String(Files.readAllBytes(Paths.get("/proc/" + ProcessHandle.current().pid() + "/stat")));
        // Cutting after the last ')' avoids spaces in the command name; fields[0] is the state, so
        // fields[3] is the session.
        String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
        assertEquals(Integer.parseInt(fields[3]), SessionInfo.getClientSessionId());
    }
}
