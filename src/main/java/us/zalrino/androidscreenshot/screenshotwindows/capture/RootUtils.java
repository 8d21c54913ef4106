/*
 * Root-related helpers: a heuristic root check, shell escaping of file paths, and a chmod run
 * through a shell from the `RootAccess` library. `chmodFiles` ties them together: it calls
 * `isRooted` to pick the shell, `escapePath` to build each command, and `waitForCommand` to block
 * until the command completes. Errors are caught inside each method instead of reaching the
 * caller.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.shellaccess.shell.exceptions.RootAccessDeniedException;
import com.shellaccess.shell.execution.ShellCommand;
import com.shellaccess.shell.execution.Shell;
import com.shellaccess.tools.RootAccess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RootUtils {
    /**
     * Chmod the given files
     *
     * @param perms A string of numeric permissions.
     */
    public static void chmodFiles(Context c, ArrayList<String> files, String perms) {
        try {
            // The heuristic result is passed to `RootAccess.getShell` to choose which shell runs
            // the commands.
            boolean isrooted = isRooted(c);
            String[] command = new String[files.size()];
            int i = 0;
            for (String f : files) {
                f = escapePath(f);
                // One `chmod` line per file, all submitted together as a single `ShellCommand`.
                command[i] = "chmod " + perms + " " + f;
                i++;
            }
            try {
                ShellCommand the_command = new ShellCommand(command);
                // The command is added first and waited on afterwards, with a 4000 ms value set as
                // the library timeout.
                RootAccess.getShell(isrooted).add(the_command);
                Shell temp_shell = RootAccess.getShell(isrooted);
                waitForCommand(temp_shell, the_command, 4000);
            } catch (RootAccessDeniedException ioe) {
                // Each failure is wrapped with a localised message, but the outer catch discards
                // it, so the call fails silently.
                throw new Exception(c.getString(R.string.error) + ScreenshotUtils.formatTitle(ioe.getMessage()));
            } catch (IOException ioe) {
                throw new Exception(c.getString(R.string.error) + ScreenshotUtils.formatTitle(ioe.getMessage()));
            } catch (TimeoutException e) {
                throw new Exception(c.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Escapes each path segment for the shell, for example `/sdcard/My Pics/a(1).png` becomes
     * `/sdcard/My\ Pics/a\(1\).png`.
     */
    public static String escapePath(String path) throws Exception {
        String result = path;
        try {
            // Characters escaped are backslash, parentheses, `*`, `+`, `?`, both quote marks, `&`,
            // `#`, `/` and whitespace; the replacement puts a literal backslash before the match.
            Pattern p = Pattern.compile("([\\\\()*+?\"'&#/\\s])");

            // Splitting on `/` leaves an empty first segment for absolute paths, which keeps the
            // leading slash once the segments are joined again.
            String[] patharr = path.split(Pattern.quote("/"));
            String newpath = "";
            for (int i = 0; i < patharr.length; i++) {
                Matcher m = p.matcher(patharr[i]);
                String temp = m.replaceAll("\\\\$1");
                newpath += temp + "/";
            }
            // Joining adds a slash after every segment, so the last one is removed; a trailing
            // slash in the input is dropped as well, since `split` discards trailing empty
            // strings.
            if (newpath.endsWith("/")) {
                newpath = newpath.substring(0, newpath.length() - 1);
            }
            result = newpath;
        } catch (Exception ignored) {
        }
        return result;
    }

    // Waits until the command has finished, logging when the shell seems stalled
    public static void waitForCommand(Shell shell, ShellCommand command, int timeout) throws Exception {
        try {
            // Writes a static field on `RootAccess`, so the timeout applies to all users of that
            // class, not just this command.
            RootAccess.timeout = timeout;
            while (!command.isFinished()) {
                RootAccess.log(Shell.getLastShell().getCommandStatus(command));
                // `isFinished` is checked again under the lock, so the method does not start a
                // wait after the command has already completed. The 2 s limit makes the loop
                // re-check and log regularly.
                synchronized (command) {
                    try {
                        if (!command.isFinished()) {
                            command.wait(2000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A command that is neither running nor finished gets a log entry describing the
                // shell's `executing`/`reading` flags. The loop exits only once the command
                // reports finished.
                if (!command.isExecuting() && !command.isFinished()) {
                    if (!shell.executing && !shell.reading) {
                        Log.e("RootTools v4.2", "Waiting for a command to be executed in a shell that is not executing and not reading! \n\n Command: " + command.getCommand());
                        Exception e = new Exception();
                        e.setStackTrace(Thread.currentThread().getStackTrace());
                        e.printStackTrace();
                    } else if (shell.executing && !shell.reading) {
                        Log.e("RootTools v4.2", "Waiting for a command to be executed in a shell that is executing but not reading! \n\n Command: " + command.getCommand());
                        Exception e = new Exception();
                        e.setStackTrace(Thread.currentThread().getStackTrace());
                        e.printStackTrace();
                    } else {
                        Log.e("RootTools v4.2", "Waiting for a command to be executed in a shell that is not reading! \n\n Command: " + command.getCommand());
                        Exception e = new Exception();
                        e.setStackTrace(Thread.currentThread().getStackTrace());
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs independent checks in order and returns `true` on the first hit. Each check has its own
     * catch, so one failing check does not stop the others; `false` means none matched.
     */
    @SuppressLint("SdCardPath")
    public static boolean isRooted(Context c) {
        // get from build info
        try {
            // Release builds are normally signed with release keys, so the "test-keys" tag marks a
            // test or custom build.
            String buildTags = android.os.Build.TAGS;
            if (buildTags != null && buildTags.contains("test-keys")) {
                return true;
            }
        } catch (Exception ignored) {
        }

        try {
            // check if /system/app/Superuser.apk is present
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception ignored) {
        }

        // look for su in every PATH entry
        try {
            // Checks for an `su` file in every directory listed in `PATH`.
            Map<String, String> env = System.getenv();
            if (env != null) {
                String paths = env.get("PATH");
                if (paths != null) {
                    String[] kSuSearchPaths = paths.split(":");
                    for (String kSuSearchPath : kSuSearchPaths) {
                        File file = new File(kSuSearchPath + "/su");
                        if (file.exists()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        try {
            String version = System.getProperty("os.version");
            if (version.contains("cyanogenmod")) {
                return true;
            }
        } catch (Exception ignored) {
        }
        // Looks for a custom-ROM system feature through the `PackageManager`.
        try {
            if (c.getPackageManager().hasSystemFeature("com.cyanogenmod.android")) {
                return true;
            }
        } catch (Exception ignored) {
        }
        // look for su in well-known locations
        try {
            final String kSuSearchPaths[] = {"/sbin/", "/system/bin/",
                    "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
            for (String kSuSearchPath : kSuSearchPaths) {
                File file = new File(kSuSearchPath + "su");
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }

        // look for installed superuser apps
        try {
            // The second prefix climbs from the app's files dir to the folder holding all app data
            // dirs; for example, `/data/user/0/<pkg>/files` gives `/data/user/0/`.
            String prefix[] = {"/data/data/", c.getFilesDir().getParentFile().getParent() + "/",
                    Environment.getExternalStorageDirectory() + "/data/",
                    Environment.getExternalStorageDirectory() + "/data/data/"};


            for (String package_prefix : prefix) {
                try {
                    if (new File(package_prefix + "com.noshufou.android.su/").exists() ||
                            new File(package_prefix + "com.noshufou.android.su.elite/").exists() ||
                            new File(package_prefix + "com.noshufou.android.su.fixer/").exists() ||
                            new File(package_prefix + "eu.chainfire.supersu/").exists() ||
                            new File(package_prefix + "eu.chainfire.supersu.pro/").exists()
                            ) {
                        return true;
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }


        return false;
    }
}
