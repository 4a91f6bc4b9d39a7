/*
 * Stand-in for Windows' kernel32.dll, which can't be had here: only the two functions that
 * com.brilavio.util.platform.win32.SessionInfo calls through JNA. The session of a process is
 * its Unix session id (getsid).
 */
#include <sys/types.h>
#include <unistd.h>

unsigned int GetCurrentProcessId(void)
{
    return (unsigned int)getpid();
}

/* returns non-zero on success and 0 on failure, as the Windows function does */
int ProcessIdToSessionId(unsigned int processId, unsigned int *sessionId)
{
    pid_t sid = getsid((pid_t)processId);
    if (sid < 0)
        return 0;
    *sessionId = (unsigned int)sid;
    return 1;
}
